/*
 * Login callback that opens UserInfoActivity when a user is present. With App.CURRENT_USER null it
 * does nothing. Otherwise it applies flags and extras only when they are given.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.ui.userinfo.UserInfoActivity

class MineFragUserInfoCallback6(private val context: Context, private val flags: Int?, private val extra: Bundle?) : OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            // Throws ClassCastException when the context is not an Activity, for example an
            // application context.
            val activity = context as Activity
            val intent = Intent(activity, UserInfoActivity::class.java)
            if (flags != null) {
                intent.flags = flags
            }
            if (extra != null) {
                intent.putExtras(extra)
            }
            activity.startActivity(intent)
        }
    }
}
