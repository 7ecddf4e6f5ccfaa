/*
 * Binds a course catalogue list that mixes chapter header rows and lesson rows, each item's
 * itemType choosing both the layout and the branch of convert that fills it. Both branches read
 * the same videoLesson; chapters show only its title, while lessons also get a type label from
 * lessontype and a sale label and colour from saletype.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.entity.CatelogMultipleItem

class CourseCatelogAdapter(data: MutableList<CatelogMultipleItem>) : BaseMultiItemQuickAdapter<CatelogMultipleItem, BaseViewHolder>(data) {
    /**
     * Maps each type constant to its row layout; convert handles only these two types, so a new
     * item type needs a layout here and a branch below.
     */
    init {
        addItemType(CatelogMultipleItem.TYPE_CHAPTER, R.layout.item_type_chapter)
        addItemType(CatelogMultipleItem.TYPE_CATELOG, R.layout.item_type_catelog)
    }

    override fun convert(helper: BaseViewHolder, item: CatelogMultipleItem) {
        when (item.itemType) {
            CatelogMultipleItem.TYPE_CATELOG -> {
                val videoLesson = item.videoLesson
                // lessontype 2 gives the audio label and 3 the video label; any other value, or a
                // null lesson, clears tvType so a reused row does not keep the previous label.
                if (videoLesson != null && videoLesson.lessontype == 2) {
                    //音频
                    helper.setText(R.id.tvType, App.CONTEXT.resources.getString(R.string.audio))
                } else if (videoLesson != null && videoLesson.lessontype == 3) {
                    //视频
                    helper.setText(R.id.tvType, App.CONTEXT.resources.getString(R.string.video))
                } else {
                    helper.setText(R.id.tvType, "")
                }
                helper.setText(R.id.tvCatelog, videoLesson?.title)
                val tvStudyOrPay = helper.getView<TextView>(R.id.tvStudyOrPay)

                // saletype 1 shows payfee in color_ff6000, 2 shows free_trial_see and 3 shows
                // has_order, both in colorPrimary; a null or other value only empties the text.
                if (videoLesson?.saletype != null && videoLesson?.saletype == 1) {
                    tvStudyOrPay.setTextColor(App.CONTEXT.resources.getColor(R.color.color_ff6000))
                    tvStudyOrPay.setText(App.CONTEXT.resources.getString(R.string.payfee))

                } else if (videoLesson?.saletype != null && videoLesson?.saletype == 2) {

                    tvStudyOrPay.setTextColor(App.CONTEXT.resources.getColor(R.color.colorPrimary))
                    tvStudyOrPay.setText(App.CONTEXT.resources.getString(R.string.free_trial_see))

                } else if (videoLesson?.saletype != null && videoLesson?.saletype == 3) {
                    tvStudyOrPay.setTextColor(App.CONTEXT.resources.getColor(R.color.colorPrimary))
                    tvStudyOrPay.setText(App.CONTEXT.resources.getString(R.string.has_order))
                } else {
                    // The colour from an earlier binding stays on a reused view here, which shows
                    // nothing while the text is empty.
                    tvStudyOrPay.setText("")
                }

            }
            // Chapter rows set only the title; a null lesson passes a null title.
            CatelogMultipleItem.TYPE_CHAPTER -> {
                val videoLesson = item.videoLesson
                helper.setText(R.id.tvChapter, videoLesson?.title)
            }

        }
    }
}
