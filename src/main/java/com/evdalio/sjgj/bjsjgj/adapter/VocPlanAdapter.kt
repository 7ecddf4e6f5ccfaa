/*
 * Shows a plan list with two row kinds: title rows that show one text, and common rows that hold a
 * nested two-column grid of plans. Each bind of a common row gives it a new VocCommonPlanAdapter
 * and grid layout, then loads that row's plans. Spacing and the click listener are added only once
 * per row view. Tapping a plan starts SelectVocQuantityActivity for a result with request code
 * 100, passing the plan's id. The row must sit inside a MyVocabularyPlanActivity.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.dp2px
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.entity.PlanMultipleItem
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.SelectVocQuantityActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.plan.MyVocabularyPlanActivity
import com.evdalio.sjgj.bjsjgj.widget.PlanGridSpaceItemDecoration

class VocPlanAdapter(data: List<PlanMultipleItem>) :
    BaseMultiItemQuickAdapter<PlanMultipleItem, BaseViewHolder>(data) {

    /**
     * Sets the layout for each of the two row types before any row is bound.
     */
    init {
        addItemType(PlanMultipleItem.TYPE_TITLE, R.layout.item_plan_title)
        addItemType(PlanMultipleItem.TYPE_COMMON, R.layout.item_plan_common)
    }

    override fun convert(helper: BaseViewHolder, item: PlanMultipleItem) {
        // Picks the branch by view type, so title rows use only item.title and common rows use
        // only item.plans.
        when (helper.itemViewType) {
            PlanMultipleItem.TYPE_TITLE -> {
                helper.setText(R.id.tvType, item.title)
            }
            PlanMultipleItem.TYPE_COMMON -> {
                val rvCommon = helper.getView<RecyclerView>(R.id.rvCommon)
                // A new adapter and layout manager are set on every bind, so a recycled row shows
                // only the current item's plans.
                rvCommon.adapter= VocCommonPlanAdapter()
                rvCommon.layoutManager = GridLayoutManager(helper.itemView.context,2)
                (rvCommon.adapter as VocCommonPlanAdapter).setNewData(item.plans)
                // A recycled row's list has its spacing and its click listener already
                if (rvCommon.itemDecorationCount == 0) {
                    // The 20 dp gap is turned into pixels through the application-wide context.
                    rvCommon.addItemDecoration(PlanGridSpaceItemDecoration(App.CONTEXT.dp2px(20)))
                    rvCommon.addOnItemTouchListener(object : com.chad.library.adapter.base.listener.OnItemClickListener() {
                        override fun onSimpleItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            val bundle = Bundle()
                            // The tapped item is cast to VocPlanEntity, and its id goes under the
                            // key "id".
                            bundle.putInt("id", (adapter.getItem(position) as VocPlanEntity).id)
                            // The hosting screen receives the chosen quantity via onActivityResult
                            val activity = helper.itemView.context as MyVocabularyPlanActivity
                            val intent = Intent(activity, SelectVocQuantityActivity::class.java)
                            intent.putExtras(bundle)
                            activity.startActivityForResult(intent, 100)
                        }

                    })
                }
            }
        }
    }

}
