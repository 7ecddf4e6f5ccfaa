/*
 * Opens a chosen activity after login, but only when App.CURRENT_USER is non-null; otherwise the
 * callback does nothing. All inputs are fixed in the constructor. onCallBack builds an explicit
 * Intent in a fixed order: flags, then a copy of the extras Bundle, then one optional key/value
 * pair. The pair's value goes to the putExtra overload that matches its runtime type, and the
 * Intent is then started from the supplied context, which must be an Activity.
 */
package com.evdalio.sjgj.bjsjgj.callback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.evdalio.sjgj.bjsjgj.App
import java.io.Serializable

class LoginSkipConfig10(
    private val context: Context,
    private val clazz: Class<out Activity>,
    private val flags: Int?,
    private val extra: Bundle?,
    private val value: Pair<String, Any?>?,
) : OnLoginCallbackListener {
    override fun onCallBack() {
        if (App.CURRENT_USER != null) {
            // The cast throws ClassCastException if the constructor was given a non-Activity
            // context, such as the application context.
            val activity = context as Activity
            // Always a one-element list; wrapping the nullable pair lets the loop skip it when it
            // is null.
            val values = arrayListOf(value)
            val intent = Intent(activity, clazz)
            flags?.let { intent.flags = it }
            // Bundle extras go in before the pair, so a pair key that also appears in the bundle
            // wins: bundle "id"=1 plus pair "id" to 2 leaves 2.
            extra?.let { intent.putExtras(it) }
            for (pair in values) {
                if (pair == null) continue
                val first = pair.first
                // Branches are tried top to bottom, so a String takes the String overload before
                // CharSequence, and a Parcelable is stored before the Serializable test; a Kotlin
                // Array is a JVM object array and therefore Serializable. A null value, or a type
                // no branch matches, adds no extra.
                when (val second = pair.second) {
                    is Int -> intent.putExtra(first, second)
                    is Byte -> intent.putExtra(first, second)
                    is Char -> intent.putExtra(first, second)
                    is Short -> intent.putExtra(first, second)
                    is Boolean -> intent.putExtra(first, second)
                    is Long -> intent.putExtra(first, second)
                    is Float -> intent.putExtra(first, second)
                    is Double -> intent.putExtra(first, second)
                    is String -> intent.putExtra(first, second)
                    is CharSequence -> intent.putExtra(first, second)
                    is Parcelable -> intent.putExtra(first, second)
                    is Array<*> -> intent.putExtra(first, second as Serializable)
                    is ArrayList<*> -> intent.putExtra(first, second)
                    is Serializable -> intent.putExtra(first, second)
                    is BooleanArray -> intent.putExtra(first, second)
                    is ByteArray -> intent.putExtra(first, second)
                    is ShortArray -> intent.putExtra(first, second)
                    is CharArray -> intent.putExtra(first, second)
                    is IntArray -> intent.putExtra(first, second)
                    is LongArray -> intent.putExtra(first, second)
                    is FloatArray -> intent.putExtra(first, second)
                    is DoubleArray -> intent.putExtra(first, second)
                    is Bundle -> intent.putExtra(first, second)
                    is Intent -> intent.putExtra(first, second)
                }
            }
            activity.startActivity(intent)
        }
    }
}
