/*
 * Opens BrowserNormalActivity when a login callback fires, but only if App.CURRENT_USER is
 * non-null at that moment. The constructor holds the launch settings: optional intent flags, an
 * optional Bundle of extras and one key/value pair. onCallBack applies them to the intent in that
 * order, so a key in the pair overwrites the same key copied from the Bundle. The context must be
 * an Activity, because it is cast before startActivity.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity

import java.io.Serializable

class MineFragBrowserCallback5(
    private val context: Context,
    private val flags: Int?,
    private val extra: Bundle?,
    private val value: Pair<String, Any?>
) : OnLoginCallbackListener {

    override fun onCallBack() {
        // If no user is set, the callback returns without launching anything.
        if (App.CURRENT_USER != null) {
            (context as Activity).apply {
                startActivity(
                    Intent(context, BrowserNormalActivity::class.java).apply {
                        // the callback's own flags, not the intent's
                        this@MineFragBrowserCallback5.flags?.let {
                            // This assigns rather than ORs, so a non-null value replaces every
                            // flag on the new intent, and null leaves the intent's default of
                            // zero.
                            this.flags = it
                        }
                        if (extra != null) {
                            putExtras(extra)
                        }

                        // Wrapping the single pair in a list makes the loop body run exactly once,
                        // with the pair destructured into key and value.
                        for ((key, it) in arrayListOf(value)) {
                            // The first matching branch wins, which picks the putExtra overload.
                            // For example, "page" to 3 matches Int and is stored as an int extra.
                            // A null value, or a type not listed here, matches nothing, so no
                            // extra is added.
                            when (it) {
                                is Int -> putExtra(key, it)
                                is Byte -> putExtra(key, it)
                                is Char -> putExtra(key, it)
                                is Short -> putExtra(key, it)
                                is Boolean -> putExtra(key, it)
                                is Long -> putExtra(key, it)
                                is Float -> putExtra(key, it)
                                is Double -> putExtra(key, it)
                                is String -> putExtra(key, it)
                                is CharSequence -> putExtra(key, it)
                                is Parcelable -> putExtra(key, it)
                                is Array<*> -> putExtra(key, it)
                                is ArrayList<*> -> putExtra(key, it)
                                is Serializable -> putExtra(key, it)
                                is BooleanArray -> putExtra(key, it)
                                is ByteArray -> putExtra(key, it)
                                is ShortArray -> putExtra(key, it)
                                is CharArray -> putExtra(key, it)
                                is IntArray -> putExtra(key, it)
                                is LongArray -> putExtra(key, it)
                                is FloatArray -> putExtra(key, it)
                                is DoubleArray -> putExtra(key, it)
                                is Bundle -> putExtra(key, it)
                                is Intent -> putExtra(key, it)
                            }
                        }
                    }
                )
            }
        }
    }

}
