/*
 * When the login callback fires and App.CURRENT_USER is non-null, it calls sign on the given
 * MineFrag's mViewModel; otherwise it does nothing.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.content.Context

import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener

class MineFragSignInCallback(
    private val context: Context,
    private val frag: MineFrag
) : OnLoginCallbackListener {

    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            frag.mViewModel.sign()
        }
    }

}
