package com.evdalio.sjgj.bjsjgj.jsbridge

/**
 * Answers one call of the page: data goes back to the page's callback.
 */
interface CallBackFunction {
    fun onCallBack(data: String?)
}
