/*
 * Shows a start button that leads the user into word reciting. With no logged-in user, it opens
 * the login screen and registers a login callback on MainActivity that later asks the host for the
 * home or selection fragment. With a logged-in user, it clears this back stack and asks for the
 * selection fragment. Navigation happens only through onFragmentCallback, so the host must set it
 * before the button is pressed.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import com.tellevel.androidutilktx.base.BaseFragment
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnFragmentCallbackListener
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect.VocabularySelectFrag

class ReciteNotLoginFrag : BaseFragment() {

    /**
     * The host assigns this; while it is null, button presses open no fragment.
     */
    var onFragmentCallback: OnFragmentCallbackListener? = null
    override fun getLayoutResId() = R.layout.recite_notlogin_frag

    override fun initView() {
        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getText(R.string.title_recite_words)
        val startBtn = requireView().findViewById<Button>(R.id.startBtn)
        startBtn.setOnClickListener {
            if (App.CURRENT_USER == null) {//登录
                context?.apply {
                    startActivity(Intent(context, LoginAndRegsiterActivity::class.java))
                }
                val mainActivity = this.context as MainActivity
                mainActivity?.apply {
                    // This listener runs when MainActivity calls it back, not when the button is
                    // clicked.
                    setOnLoginCallbackListener(object : OnLoginCallbackListener {
                        override fun onCallBack() {
                            try {
                                // When ifword is true the host gets the home fragment; when it is
                                // false, the selection fragment.
                                if (App.CURRENT_USER!!.ifword) {
                                    onFragmentCallback?.onCallback(VocabularyHomeFrag())

                                } else {
                                    onFragmentCallback?.onCallback(VocabularySelectFrag())


                                }

                                // Cleared after the first callback, so later calls to this
                                // listener open no further fragment.
                                onFragmentCallback=null
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            } else {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in the tab's back
                // stack.
                parentFragmentManager.popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE)
                // Logged-in users always get the selection fragment here, whatever ifword holds.
                onFragmentCallback?.onCallback(VocabularySelectFrag())
            }
        }
    }



}
