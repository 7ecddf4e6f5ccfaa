/*
 * Binds teacher cards laid out three per row, sizing each card from the display width before
 * filling name, subject and photo. The width is worked out again on every bind.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.windowManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.FamousTeacher

class FamousTeacherAdapter(@LayoutRes layoutResId: Int = R.layout.item_famous_teacher) : BaseQuickAdapter<FamousTeacher, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: FamousTeacher) {
        val cvLayout = helper.getView<CardView>(R.id.cvlayout)
        //解决item宽度
        val layoutParams = cvLayout.layoutParams
        //获取windowManager服务
        val windowManager = App.CONTEXT.windowManager!!
        //获取默认display
        val display = windowManager.defaultDisplay
        //计算内部间距
        val itemWidth = display.width - App.CONTEXT.dp2px(18)*2 -App.CONTEXT.dp2px(3)*2
        // Screen width minus two 18dp edges and two 3dp gaps, split in three; if dp2px(18) gives
        // 54 and dp2px(3) gives 9, a 1080 px display gives (1080-108-18)/3 = 318 px.
        layoutParams.width = itemWidth / 3
        helper.setText(R.id.tvName, item.name)
            .setText(R.id.tvTeacherSubject, item.subject)
        // The photo loads through the application context, not the view's own context.
        Glide.with(App.CONTEXT)
            .load(item.faceimg)
            .into(helper.getView<ImageView>(R.id.imgTeacher))
    }
}
