/*
 * Binds vocabulary plan rows with plan name, total word count and mastered count, plus a button
 * whose look depends on whether the plan is selected.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity

class VocCommonPlanAdapter(@LayoutRes layoutResId: Int = R.layout.item_plan) : BaseQuickAdapter<VocPlanEntity, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VocPlanEntity) {
        helper.setText(R.id.tvPlanName, item.subType)
            .setText(R.id.tvWordAmount, String.format(App.CONTEXT.resources.getString(R.string.vocabulary_amount), item.total.toString()))
            .setText(R.id.tvMastered, String.format(App.CONTEXT.resources.getString(R.string.mastered_vocabulary), item.masterCount.toString()))

        val chanageSelectedBtn = helper.getView<TextView>(R.id.tvChange)
        // Selected plans get a fixed grey background and has_selected text; others get colorAccent
        // and change_plan. Each branch sets both properties, so a reused row never keeps the other
        // state.
        if (item.isSelected) {
            chanageSelectedBtn.setBackgroundColor(0xFFCFCFCF.toInt())
            chanageSelectedBtn.text = App.CONTEXT.resources.getString(R.string.has_selected)
        } else {
            chanageSelectedBtn.setBackgroundColor(ContextCompat.getColor(App.CONTEXT, R.color.colorAccent))
            chanageSelectedBtn.text = App.CONTEXT.resources.getString(R.string.change_plan)
        }
    }
}
