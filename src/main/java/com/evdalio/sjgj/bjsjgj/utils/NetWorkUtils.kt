/*
 * Reports whether the device's active network is connected.
 */
package com.evdalio.sjgj.bjsjgj.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
