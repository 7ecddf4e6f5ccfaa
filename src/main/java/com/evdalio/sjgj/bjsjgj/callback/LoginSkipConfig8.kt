/*
 * Launches clazz from the context, cast to Activity, but only when App.CURRENT_USER is non-null.
 * The Intent carries flags and a copy of extra's entries when they are provided; otherwise the
 * call does nothing.
 */
package com.evdalio.sjgj.bjsjgj.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evdalio.sjgj.bjsjgj.App

class LoginSkipConfig8(private val context: Context, private val clazz: Class<out Activity>, private val flags: Int?, private val extra: Bundle?) : OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            val activity = context as Activity
            val intent = Intent(activity, clazz)
            if (flags != null) {
                // Flags are overwritten, not combined. A null value leaves zero.
                intent.flags = flags
            }

            if (extra != null) {
                intent.putExtras(extra)
            }
            activity.startActivity(intent)
        }
    }
}
