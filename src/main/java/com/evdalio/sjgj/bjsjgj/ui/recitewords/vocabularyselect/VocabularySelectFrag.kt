/*
 * Shows a two-level vocabulary plan picker in one fragment class, with type choosing the level. At
 * the default word level, loadData fetches the view model's plan set, and the observed list fills
 * a VocabularyAdapter. At the sub level, the list comes from the arguments and fills a SubAdapter.
 * Tapping a plan builds a sub-level instance of this same fragment carrying that plan's subList,
 * while tapping a sub plan builds a VocabularyQuantityFrag with its id. Both next fragments go to
 * onFragmentCallback, which the host must set, since a null listener makes taps do nothing.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.os.Bundle
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.toast
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnFragmentCallbackListener
import com.evdalio.sjgj.bjsjgj.model.bean.SubPlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.WordPlanEntity
import kotlinx.android.synthetic.main.vocabulary_select_frag.*
import java.io.Serializable

/**
 * 功能说明：背单词
 */
class VocabularySelectFrag : BaseVMFragment<VocabularySelectViewModel>() {
    /**
     * Defaults to WORDTYPE, so an instance created without a TYPE argument acts as the top level.
     */
    private var type = WORDTYPE
    private var mSubData: MutableList<SubPlanEntity> = mutableListOf()
    private var planList: MutableList<WordPlanEntity> = mutableListOf()
    companion object {
        const val VOCABULARYDATA = "vocabulary_data"
        const val TYPE = "type"
        const val WORDTYPE = "word"
        const val SUBTYPE = "sub"
    }
    override fun loadData() {
        super.loadData()
        // Only the top level fetches, because the sub level already has its data from arguments;
        // type must be read from arguments first, or a sub instance would still see WORDTYPE and
        // fetch too.
        if (WORDTYPE == type) {
            mViewModel.getPlanSet()
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.vocabularyResponse.observe(viewLifecycleOwner, Observer {
            // A null or empty result leaves the current adapter in place rather than clearing the
            // list.
            if (!it.isNullOrEmpty() ) {
                planList = it!!.toMutableList()
                mListview.adapter = VocabularyAdapter(planList, activity!!)
            }
        })
    }

    override fun initView() {
        tvTitle.setText(R.string.title_recite_words)
        arguments?.let {
            it.getString(TYPE)?.let {
                type = it
            }
        }
        if (SUBTYPE == type){//有二级目录
            mToolbar.setNavigationIcon(R.mipmap.arraw_back)
            mToolbar.setNavigationOnClickListener {
                parentFragmentManager.popBackStack()
            }
            mSubData = arguments?.getSerializable(VOCABULARYDATA) as MutableList<SubPlanEntity>
            mListview.adapter = SubAdapter(mSubData, activity!!)
        }else{
            planList.clear()
        }
        mListview.setOnItemClickListener { _, _, position, _ ->
            (mListview.adapter.getItem(position)).apply {
                if (SUBTYPE == type){
                    this as SubPlanEntity
                    val nextFrag = VocabularyQuantityFrag()
                    var bundle = Bundle()
                    bundle.putInt("id",this.id)
                    nextFrag.arguments = bundle
                    onFragmentCallback?.onCallback(nextFrag)
                }else{
                    this as WordPlanEntity
                    val nextFrag = VocabularySelectFrag()
                    var bundle = Bundle()
                    // The chosen plan's subList travels as a Serializable under VOCABULARYDATA,
                    // and the new instance reads it back in its initView when TYPE is SUBTYPE.
                    bundle.putSerializable(VOCABULARYDATA, subList as Serializable)
                    bundle.putString(TYPE, SUBTYPE)
                    nextFrag.arguments = bundle
                    onFragmentCallback?.onCallback(nextFrag)
                }
            }

        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.onNetError(e){}
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        activity?.toast(failMsg)
    }

    var onFragmentCallback: OnFragmentCallbackListener? = null

    override fun providerVMClass(): Class<VocabularySelectViewModel>? {
        return VocabularySelectViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.vocabulary_select_frag
    }

}
