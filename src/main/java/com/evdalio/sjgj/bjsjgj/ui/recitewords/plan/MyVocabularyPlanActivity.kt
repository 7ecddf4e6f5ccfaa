/*
 * Loads the plan list once through the view model and turns it into one flat list of rows for
 * VocPlanAdapter. Each main type gets a title row, then one row that holds all its plans. The list
 * is requested in initData, before startObserve runs, and LiveData still hands the latest value to
 * the observer once it is attached.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.plan

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.toast
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.VocPlanAdapter
import com.evdalio.sjgj.bjsjgj.entity.PlanMultipleItem
import kotlinx.android.synthetic.main.my_vocabulary_plan_act.*

/**
 * All word plans, a title row per main type followed by its plans; the current one ("planId") is
 * marked. A plan picked and given its daily count (SelectVocQuantityActivity, request 100) ends
 * this screen, and the cards reload on the ReloadVocEvent that screen posts.
 */
class MyVocabularyPlanActivity : BaseVMActivity<MyVocabularyPlanViewModel>() {
    // Read on first use. A missing extra gives 0, so only a plan whose id is 0 would then be
    // marked.
    private val planId by lazy { intent.getIntExtra("planId", 0) }
    private val planAdapter by lazy { VocPlanAdapter(listOf()) }

    override fun providerVMClass(): Class<MyVocabularyPlanViewModel>? = MyVocabularyPlanViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.my_vocabulary_plan_act

    override fun initView() {
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = planAdapter
    }

    override fun initData() {
        mViewModel.planList()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.planListResponse.observe(this, Observer {
            val items = mutableListOf<PlanMultipleItem>()
            // groupBy keeps the order in which each mainType first appears. For example, plans of
            // types A, B, A give the rows: title A, both A plans, title B, the B plan.
            it.list.groupBy { plan -> plan.mainType }.forEach { (mainType, plans) ->
                plans.forEach { plan -> plan.isSelected = plan.id == planId }
                items.add(PlanMultipleItem(PlanMultipleItem.TYPE_TITLE, mainType))
                items.add(PlanMultipleItem(PlanMultipleItem.TYPE_COMMON, plans))
            }
            // Replaces all rows rather than appending, so a new response doesn't duplicate
            // sections.
            planAdapter.setNewData(items)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the count screen, keeps this list open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        onNetError(e) {}
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        toast(failMsg)
    }
}
