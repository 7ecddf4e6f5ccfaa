package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.tellevel.androidutilktx.ext.toast
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnFragmentCallbackListener
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import kotlinx.android.synthetic.main.vocabulary_quantity_frag.*

/**
 * Last step of the first word plan in the recite tab: the daily word count for the sub plan
 * "id" (SelectVocQuantityActivity is the same step for a later plan change). The created plan
 * brings the word cards.
 */
class VocabularyQuantityFrag : BaseVMFragment<VocaularyQuantityViewModel>() {

    var onFragmentCallback: OnFragmentCallbackListener? = null

    override fun providerVMClass(): Class<VocaularyQuantityViewModel>? = VocaularyQuantityViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.vocabulary_quantity_frag

    override fun initView() {
        tvTitle.setText(R.string.title_recite_words)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // Each entry must parse as an Int
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, resources.getStringArray(R.array.quiantitys))
        submitBtn.setOnClickListener {
            mViewModel.createPlan(arguments?.getInt("id") ?: 0, (spinner.selectedItem as String).toInt())
        }
    }

    /**
     * The recite tab shows the cards only while the stored user has ifword set, so it is set and
     * saved before the cards are shown.
     */
    override fun startObserve() {
        super.startObserve()
        mViewModel.vocabularyPlanCreate.observe(viewLifecycleOwner, Observer {
            App.CURRENT_USER?.let { user ->
                user.ifword = true
                App.CONTEXT.putSpValue(Constants.USER, user)
            }
            onFragmentCallback?.onCallback(VocabularyHomeFrag())
        })
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.onNetError(e) {}
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        activity?.toast(failMsg)
    }
}
