/*
 * Shows one child screen at a time in the R.id.fl_recitesword container, chosen from the current
 * user's state. refresh runs when the view is set up and again on every RefreshEvent. It shows
 * VocabularyHomeFrag when App.CURRENT_USER exists and has ifword set, and ReciteNotLoginFrag
 * otherwise. Child screens ask for navigation by calling onCallback with the next fragment, and
 * every switch goes through stepToFrag, which replaces the container's content and pushes the
 * change onto the back stack.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.content.Context

import com.tellevel.androidutilktx.base.BaseFragment
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnFragmentCallbackListener
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.ui.base.BaseEventFragment
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect.VocabularyQuantityFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect.VocabularySelectFrag

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReciteWordsFrag : BaseEventFragment<BaseViewModel>(), OnFragmentCallbackListener {
    override fun loadData() {
        super.loadData()

    }

    override fun initView() {
        refresh()
    }

    /**
     * Each switch is added to the back stack under the host activity's class name, so Back returns
     * to the previous child screen. commitAllowingStateLoss lets the switch run even after state
     * is saved, but then the change may be lost on restore.
     */
    private fun stepToFrag(context: Context, container: Int, nextFrag: BaseFragment) {
        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.replace(container, nextFrag)
        beginTransaction.addToBackStack(context.javaClass.getName())
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * VocabularySelectFrag and VocabularyQuantityFrag get this fragment as their callback so they
     * can request further screens. Other fragments are shown without being wired back.
     */
    override fun onCallback(frag: BaseFragment) {
        if (frag is VocabularySelectFrag) {
            frag.onFragmentCallback = this
        } else if (frag is VocabularyQuantityFrag) {
            frag.onFragmentCallback = this
        }
        // activity!! throws if this fragment is no longer attached when the callback arrives.
        stepToFrag(activity!!, R.id.fl_recitesword, frag)
    }

    /**
     * POSTING delivers on the poster's thread, so the fragment transaction runs on whatever thread
     * posted the RefreshEvent.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: RefreshEvent) {
        refresh()
    }

    /**
     * A null user and a user whose ifword is false both lead to ReciteNotLoginFrag. Only that
     * screen gets this fragment as its callback, not VocabularyHomeFrag.
     */
    private fun refresh() {
        if (App.CURRENT_USER != null) {
            if (App.CURRENT_USER!!.ifword) {
                val vocabularyHomeFrag = VocabularyHomeFrag()
                stepToFrag(activity!!, R.id.fl_recitesword, vocabularyHomeFrag)
            } else {
                val reciteNotLoginFrag = ReciteNotLoginFrag()
                reciteNotLoginFrag.onFragmentCallback = this
                stepToFrag(activity!!, R.id.fl_recitesword, reciteNotLoginFrag)
            }
        } else {
            val reciteNotLoginFrag = ReciteNotLoginFrag()
            reciteNotLoginFrag.onFragmentCallback = this
            stepToFrag(activity!!, R.id.fl_recitesword, reciteNotLoginFrag)
        }
    }

    override fun providerVMClass(): Class<BaseViewModel>? = BaseViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.recite_words_frag
}
