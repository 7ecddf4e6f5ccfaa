/*
 * Branches on a server response code and on network exceptions. executeResponse runs its lambda
 * inside coroutineScope, so the caller suspends until that lambda and any coroutines it launches
 * finish. The receiver form only forwards to it. onNetError acts only on HttpException or
 * SocketTimeoutException.
 */
@file:JvmName("ExtKt")

package com.evdalio

import android.app.Activity
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.tellevel.androidutilktx.ext.toast
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException

/**
 * Only code 0 runs success. Every other code runs error, and a 501 first clears the user
 * in memory and in preferences.
 */
suspend fun executeResponse(result: SjgjResponse<out Any>, success: suspend CoroutineScope.() -> Unit, error: suspend CoroutineScope.() -> Unit) {
    coroutineScope {
        if (result.code == 0) {
            success()
        } else {
            // 501: the login has expired, drop the stored user
            if (result.code == 501) {
                App.CURRENT_USER = null
                App.CONTEXT.putSpValue("user", null)
                // Posted after both clears, so subscribers that read App.CURRENT_USER already see
                // null.
                EventBus.getDefault().post(RefreshEvent())
            }
            error()
        }
    }
}

/**
 * Both overloads compile to static ExtKt methods with the same JVM parameters, so this name keeps
 * them apart.
 */
@JvmName("executeResponseExt")
suspend fun SjgjResponse<out Any>.executeResponse(success: suspend CoroutineScope.() -> Unit, error: suspend CoroutineScope.() -> Unit) =
    executeResponse(this, success, error)

fun Activity.onNetError(e: Throwable, func: (error: Throwable) -> Unit) {
    if (e is HttpException || e is SocketTimeoutException) {
        toast(R.string.net_error)
        // Any other Throwable shows no toast and never reaches func.
        func(e)
    }
}

fun Any.onNetError(activity: Activity, e: Throwable, onError: (error: Throwable) -> Unit) = activity.onNetError(e, onError)
