package com.evdalio.sjgj.bjsjgj.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evdalio.sjgj.bjsjgj.R

/**
 * Loads an avatar into an ImageView; the default avatar shows while loading and when there is none.
 */
class GlideImageLoader {

    fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context)
            .load(path)
            .placeholder(R.mipmap.user)
            .error(R.mipmap.user)
            .into(imageView)
    }
}
