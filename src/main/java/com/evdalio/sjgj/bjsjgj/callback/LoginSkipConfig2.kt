/*
 * After login, opens the given activity from the context (an Activity), with optional flags and a
 * copied extras Bundle, but only when App.CURRENT_USER is non-null.
 */
package com.evdalio.sjgj.bjsjgj.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evdalio.sjgj.bjsjgj.App

class LoginSkipConfig2(
    private val context: Context,
    private val clazz: Class<out Activity>,
    private val flags: Int?,
    private val extra: Bundle?,
) : OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            val activity = context as Activity
            val intent = Intent(activity, clazz)
            // Replaces rather than ORs the intent's flags.
            flags?.let { intent.flags = it }
            extra?.let { intent.putExtras(it) }
            activity.startActivity(intent)
        }
    }
}
