/*
 * Binds course cards laid out two per row. It sizes each card from the display width, then fills
 * name, an introduction line and a price label, and loads the cover image.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.windowManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse

class QualityCourseAdapter(@LayoutRes layoutResId: Int = R.layout.item_quality_course) : BaseQuickAdapter<QualityCourse, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: QualityCourse) {
        val cvLayout = helper.getView<CardView>(R.id.cvlayout)
        //解决item宽度
        val layoutParams = cvLayout.layoutParams
        //获取windowManager服务
        val windowManager = App.CONTEXT.windowManager!!
        //获取默认display
        val display = windowManager.defaultDisplay
        //计算内部间距
        val itemWidth = display.width - App.CONTEXT.dp2px(18)*2 -App.CONTEXT.dp2px(6)
        // Two columns leave one 6dp gap; if dp2px(18) gives 54 and dp2px(6) gives 18, a 1080 px
        // display gives (1080-108-18)/2 = 477 px.
        layoutParams.width = itemWidth / 2

        // course_introduction takes teachername first and buynum second.
        helper.setText(R.id.tvName, item?.name)
            .setText(R.id.tvIntroduction, String.format(App.CONTEXT.getString(R.string.course_introduction),item?.teachername, item?.buynum))
        val tvPrice = helper.getView<TextView>(R.id.tvPrice)
        // Only a price exactly equal to 0.0 shows the free label; any other value goes through
        // course_price as its toString text.
        if (item?.price == 0.0) {
            tvPrice.text = "免费"
        } else {
            tvPrice.text = String.format(App.CONTEXT.getString(R.string.course_price),item?.price.toString())
        }
        Glide.with(App.CONTEXT)
            .load(item?.img)
            .into(helper.getView<ImageView>(R.id.imgCourse))
    }
}
