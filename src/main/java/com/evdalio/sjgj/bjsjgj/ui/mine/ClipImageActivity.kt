/*
 * Shows the image from the launching intent's data in one of two clip layouts, lets the user crop
 * it, and returns the crop as a file Uri. The TYPE extra picks the layout: 1, the default, uses
 * clipViewLayout1, and any other value uses clipViewLayout2. The same test is repeated when
 * clipping, so both places must stay in step. Confirming writes the clip as JPEG into the cache
 * directory and hands its Uri back through setResult, while cancelling just finishes with no
 * result set.
 */
package com.evdalio.sjgj.bjsjgj.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.visible
import com.evdalio.sjgj.bjsjgj.R
import kotlinx.android.synthetic.main.activity_clip_image.*
import java.io.File
import java.io.IOException
import java.io.OutputStream

class ClipImageActivity : BaseActivity() {


    companion object {
        const val TYPE = "type"
    }

    /**
     * Read once on first use; a missing extra gives 1, so the first layout is the default.
     */
    private val type: Int by lazy {
        intent.getIntExtra(
            TYPE,
            1
        )
    }

    override fun initView() {
        mToolbar.title = "移动和缩放"
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        btn_cancel.setOnClickListener { finish() }
        bt_ok.setOnClickListener { generateUriAndReturn() }
    }

    /**
     * The image source is set here rather than in initView, so it is set again each time the
     * screen resumes.
     */
    override fun onResume() {
        super.onResume()
        if (type == 1) {
            clipViewLayout1.visible()
            clipViewLayout2.gone()
            clipViewLayout1.setImageSrc(intent.data)
        } else {
            clipViewLayout2.visible()
            clipViewLayout1.gone()
            clipViewLayout2.setImageSrc(intent.data)
        }

    }

    /**
     * 生成Uri并且通过setResult返回给打开的activity
     */
    private fun generateUriAndReturn() {
        //调用返回剪切图
        val bitmap: Bitmap? =
            if (type == 1) clipViewLayout1.clip() else clipViewLayout2.clip()
        // A null clip leaves the screen open with no result set.
        if (bitmap != null) {
            // The millisecond timestamp gives each crop its own file name, such as
            // cropped_<millis>.jpg.
            val uri = Uri.fromFile(File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg"))
            var outputStream: OutputStream? = null
            try {
                outputStream = contentResolver.openOutputStream(uri)
                // Quality is 90 on a 0 to 100 scale. If no stream comes back, nothing is written,
                // yet the Uri is still returned below.
                outputStream?.let { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } catch (e: IOException) {
                Log.e("android", "Cannot open file: $uri", e)
                // Nothing was cropped: the screen stays, as for a null clip
                return
            } finally {
                try {
                    // The close sits in finally so the stream is released on both the success path
                    // and the early return; a failed close is only printed.
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            val intent = Intent()
            intent.data = uri
            // The caller reads the cropped image from the result intent's data.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_clip_image
    }

    override fun initData() {
    }

}
