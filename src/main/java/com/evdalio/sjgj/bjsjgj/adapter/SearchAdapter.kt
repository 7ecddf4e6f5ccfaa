/*
 * Binds search result rows: cover image, course name, a rating line built from star and buynum,
 * and the subject as introduction.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse

class SearchAdapter(@LayoutRes layoutResId: Int = R.layout.item_search_course) : BaseQuickAdapter<QualityCourse, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: QualityCourse) {
        Glide.with(App.CONTEXT)
            .load(item.img)
            .into(helper.getView<ImageView>(R.id.ImgCourseBg))
        // rating_score_txt receives star first, then buynum, so its placeholders must keep that
        // order.
        helper.setText(R.id.tvCourseName, item.name)
            .setText(R.id.tvRatingScore, String.format(App.CONTEXT.getString(R.string.rating_score_txt),item.star,item.buynum))
            .setText(R.id.tvIntroduction, item.subject)
    }



}
