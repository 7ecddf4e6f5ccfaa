/*
 * Opens SettingActivity when a login callback fires, but only if App.CURRENT_USER is non-null at
 * that moment. Any stored flags are applied first, then the optional extras are copied. The
 * context must be an Activity, because it is cast before startActivity.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.ui.setting.SettingActivity

class MineFragSettingCallback(
    private val context: Context,
    private val flags: Int?,
    private val extra: Bundle?
) : OnLoginCallbackListener {

    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            (context as Activity).apply {
                startActivity(
                    Intent(context, SettingActivity::class.java).apply {
                        // the callback's own flags, not the intent's
                        this@MineFragSettingCallback.flags?.let {
                            // This assigns rather than ORs, so a non-null value replaces every
                            // flag on the new intent, and null leaves the default of zero.
                            this.flags = it
                        }
                        if (extra != null) {
                            putExtras(extra)
                        }
                    }
                )
            }
        }
    }

}
