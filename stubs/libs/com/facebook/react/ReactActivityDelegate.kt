// Stands in for React Native's ReactActivityDelegate, which starts React Native for a ReactActivity
// and renders its main component with the launch options as initial properties. No JS runs here:
// it creates the native modules of the host's packages (their @ReactMethods can be called, as JS
// would), keeps the launch options and shows the main component's name.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
    var nativeModules: List<NativeModule> = emptyList()
        private set
    var initialProperties: Bundle? = null
        private set

    open fun getLaunchOptions(): Bundle? = null

    fun onCreate() {
        val host = (activity.application as ReactApplication).getReactNativeHost()
        val context = ReactApplicationContext(activity.applicationContext)
        nativeModules = host.getPackages().flatMap { it.createNativeModules(context) }
        initialProperties = getLaunchOptions()
        val view = TextView(activity)
        view.text = mainComponentName
        view.gravity = Gravity.CENTER
        activity.setContentView(view)
    }
}
