/*
 * Lets the user pick a word quantity from the R.array.quiantitys string array and submit it to
 * create a plan for the id passed in the launching intent. Selecting a spinner row stores the
 * parsed number in num. Submitting calls createPlan on the view model with id and num, then shows
 * loading. The result arrives through vocabularyPlanCreate, observed in startObserve: a non-null
 * entity dismisses loading, posts ReloadVocEvent so other screens reload, returns RESULT_OK and
 * finishes. onError and onFail also dismiss loading and report the problem, network errors through
 * onNetError and failures as a toast.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.ReloadVocEvent
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity

import org.greenrobot.eventbus.EventBus

class SelectVocQuantityActivity : BaseVMActivity<SelectVocQuantityViewModel>() {

    /**
     * Null until the spinner reports a selection; after that it holds the selected entry as an
     * Int.
     */
    private var num:Int? = null

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(getText(R.string.title_recite_words))
        findViewById<Toolbar>(R.id.mToolbar).setNavigationIcon(R.mipmap.arraw_back)
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { this.onBackPressed() }

        val list = quantityList()
        findViewById<Spinner>(R.id.spinner).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)

        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                /**
                 * 选中回调
                 */
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    rowId: Long
                ) {
                    logd("${list[position]}","VocabularyQuantityFrag")
                    // toInt throws NumberFormatException unless the array entry is plain digits,
                    // for example "20" gives 20.
                    num = list[position].toInt()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            try{
                // If num is still null, num!! throws before createPlan runs. Because showLoading
                // comes after the call, no loading indicator is left showing, and the catch only
                // logs.
                mViewModel.createPlan(id,num!!)
                showLoading()
            } catch (e: Exception){
                e.printStackTrace()
                logd("创建单词计划异常","VocabularyQuantityFrag")
            }
        }

    }

    override fun initData() {
    }

    override fun getLayoutResId(): Int =R.layout.vocabulary_quantity_frag

    override fun providerVMClass(): Class<SelectVocQuantityViewModel>? = SelectVocQuantityViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        mViewModel.vocabularyPlanCreate.observe(this, Observer<CreatePlanEntity> {
            it?.let {
                dismissLoading()
                EventBus.getDefault().post(ReloadVocEvent())
                // The launching intent is handed back unchanged as the result data.
                this.setResult(Activity.RESULT_OK, intent)
                this.finish()
            }
        })
    }

    fun quantityList(): List<String> {
        // If resources is null this returns an empty list. The spinner then has no rows and num
        // stays null.
        val quantities = resources?.getStringArray(R.array.quiantitys)
        return quantities?.toList() ?: ArrayList()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        this@SelectVocQuantityActivity.onNetError(e) {
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        this@SelectVocQuantityActivity.toast(failMsg)
    }

    /**
     * Read on first use, at submit time. It is 0 when the launcher passed no PLANID extra.
     */
    private val id: Int by lazy {
        intent.getIntExtra(PLANID, 0)
    }

    companion object {
        /**
         * Intent extra key under which the launcher passes the plan id.
         */
        const val PLANID: String = "id"
    }
}
