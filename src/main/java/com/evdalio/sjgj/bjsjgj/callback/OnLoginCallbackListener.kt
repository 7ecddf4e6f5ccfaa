package com.evdalio.sjgj.bjsjgj.callback

import com.evdalio.sjgj.bjsjgj.App

/**
 * What to do once the login screen returns: MainActivity calls onCallBack on its next resume.
 * Listeners override either onCallBack, or setOnLoginCallbackListener to be told whether a user is
 * now logged in.
 */
interface OnLoginCallbackListener {
    fun onCallBack() {
        setOnLoginCallbackListener(App.CURRENT_USER != null)
    }

    fun setOnLoginCallbackListener(isLoginSuccess: Boolean) {}
}
