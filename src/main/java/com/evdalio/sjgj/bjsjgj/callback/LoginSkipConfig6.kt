/*
 * Builds an Intent for clazz and launches it from the stored context, but only after
 * App.CURRENT_USER is non-null. Optional flags are applied first, then the extra Bundle, then the
 * single value pair. The pair is added last, so it overrides a Bundle entry with the same key.
 * When the user is null, nothing is built or started.
 */
package com.evdalio.sjgj.bjsjgj.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.evdalio.sjgj.bjsjgj.App
import java.io.Serializable

class LoginSkipConfig6(
    private val context: Context,
    private val clazz: Class<out Activity>,
    private val flags: Int?,
    private val extra: Bundle?,
    private val value: Pair<String, Any?>?
) :
    OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            // This cast throws ClassCastException unless the context is actually an Activity.
            val activity = context as Activity
            // The list always holds exactly one element, which is null when no pair was given, so
            // the loop runs once.
            val params = arrayListOf(value)
            val intent = Intent(activity, clazz)
            if (flags != null) {
                // This assignment replaces the flag set instead of adding to it. A null flags
                // keeps the default of zero.
                intent.flags = flags
            }

            if (extra != null) {
                intent.putExtras(extra)
            }
            // Each extra goes through the putExtra overload matching its runtime type
            for (param in params) {
                if (param != null) {
                    val key = param.first
                    // The checks run top to bottom. String is tested before CharSequence, and
                    // Parcelable is tested before Serializable, so an object implementing both
                    // goes through the Parcelable overload. A null second matches no branch and is
                    // silently skipped. For example, value ("count", 3) stores an Int extra named
                    // "count".
                    when (val second = param.second) {
                        is Int -> intent.putExtra(key, second)
                        is Byte -> intent.putExtra(key, second)
                        is Char -> intent.putExtra(key, second)
                        is Short -> intent.putExtra(key, second)
                        is Boolean -> intent.putExtra(key, second)
                        is Long -> intent.putExtra(key, second)
                        is Float -> intent.putExtra(key, second)
                        is Double -> intent.putExtra(key, second)
                        is String -> intent.putExtra(key, second)
                        is CharSequence -> intent.putExtra(key, second)
                        is Parcelable -> intent.putExtra(key, second)
                        is Array<*> -> intent.putExtra(key, second as Serializable)
                        is ArrayList<*> -> intent.putExtra(key, second)
                        is Serializable -> intent.putExtra(key, second)
                        is BooleanArray -> intent.putExtra(key, second)
                        is ByteArray -> intent.putExtra(key, second)
                        is ShortArray -> intent.putExtra(key, second)
                        is CharArray -> intent.putExtra(key, second)
                        is IntArray -> intent.putExtra(key, second)
                        is LongArray -> intent.putExtra(key, second)
                        is FloatArray -> intent.putExtra(key, second)
                        is DoubleArray -> intent.putExtra(key, second)
                        is Bundle -> intent.putExtra(key, second)
                        is Intent -> intent.putExtra(key, second)
                    }
                }
            }
            activity.startActivity(intent)
        }
    }
}
