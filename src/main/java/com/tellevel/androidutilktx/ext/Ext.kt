/*
 * Small extension helpers for toasts, logging, unit conversion, view visibility, system services,
 * package info and checks. Many helpers also have an Any-receiver overload that takes the Context
 * as a parameter and forwards to the Context version, so code that is not a Context can call them.
 */
package com.tellevel.androidutilktx.ext

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes

const val DEFAULT_TAG = "ktx"

/* Toast, on the application context, so that any context will do. */
fun Context.toast(content: String) = Toast.makeText(applicationContext, content, Toast.LENGTH_SHORT).show()

/**
 * getString throws Resources.NotFoundException for an id that is not a string resource.
 */
fun Context.toast(@StringRes id: Int) = toast(getString(id))

fun Any.toast(context: Context, content: String) = context.toast(content)

/* Log */
fun String.logd(tag: String = DEFAULT_TAG) = logd(this, tag)

fun logd(message: Any?, tag: String = DEFAULT_TAG) {
    Log.d(tag, message.toString())
}

fun String.loge(tag: String = DEFAULT_TAG) = loge(this, tag)

fun loge(message: Any?, tag: String = DEFAULT_TAG) {
    Log.e(tag, message.toString())
}

/* Sizes */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Rounds half up like the Context version: at density 2.75, 3 dp gives 8.25 + 0.5 = 8.75,
 * truncated to 8 px.
 */
fun View.dp2px(dp: Int): Int = context.dp2px(dp)

fun Any.dp2px(context: Context, dp: Int): Int = context.dp2px(dp)

/**
 * scaledDensity includes the user's font scale and the result is not rounded: at density 2 with
 * font scale 1.15, 14 sp gives 32.2.
 */
fun Context.sp2px(sp: Int): Float = sp * resources.displayMetrics.scaledDensity

/* Views */
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Unlike gone(), the view keeps its space in the layout.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/* System */
val Context.windowManager: WindowManager?
    get() = getSystemService(Context.WINDOW_SERVICE) as? WindowManager

fun fromL(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun fromN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

fun getActivityManager(context: Context): ActivityManager? =
    context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

fun Context.getSensorManager(): SensorManager? = getSystemService(Context.SENSOR_SERVICE) as? SensorManager

fun Any.getSensorManager(context: Context): SensorManager? = context.getSensorManager()

/**
 * A <meta-data> value of the application, null when it has none under that key.
 */
fun getAppMetaData(context: Context, key: String): Any? = context.packageManager
    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)

fun getOsVersion(context: Context): String? = Build.VERSION.RELEASE

/**
 * On API 28 and up, longVersionCode also carries versionCodeMajor in its upper 32 bits; below
 * that, only the int versionCode exists.
 */
@Suppress("DEPRECATION")
fun getVersionCode(context: Context): Long {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
}

fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName

fun Any.getVersionName(context: Context): String = context.getVersionName()

/**
 * The system page of this app's details, where its permissions can be granted.
 */
fun Context.goToAppInfoPage() {
    // FLAG_ACTIVITY_NEW_TASK is needed when this runs on a non-Activity context such as the
    // application context.
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun Any.goToAppInfoPage(context: Context) = context.goToAppInfoPage()

/* Checks */
fun CharSequence.areDigitsOnly(): Boolean = TextUtils.isDigitsOnly(this)

/**
 * TextUtils.isDigitsOnly checks each code point, so an empty string gives true.
 */
fun Any.areDigitsOnly(str: CharSequence): Boolean = str.areDigitsOnly()

/**
 * Exactly one of the two lambdas runs, and because the function is inline, either lambda may
 * return from the caller.
 */
inline fun <T> T?.notNull(notNullAction: (T) -> Unit, nullAction: () -> Unit) {
    if (this != null) notNullAction(this) else nullAction()
}
