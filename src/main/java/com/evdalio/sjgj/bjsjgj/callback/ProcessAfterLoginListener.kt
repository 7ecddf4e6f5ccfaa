/*
 * Runs func only when App.CURRENT_USER is non-null. Otherwise the callback does nothing, and
 * context is never read.
 */
package com.evdalio.sjgj.bjsjgj.callback

import android.content.Context
import com.evdalio.sjgj.bjsjgj.App

class ProcessAfterLoginListener(
    private val context: Context,
    private val func: () -> Unit
) :
    OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            func.invoke()
        }
    }
}
