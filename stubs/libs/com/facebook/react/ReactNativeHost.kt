// Stands in for React Native's ReactNativeHost: the app's React Native settings and its packages.
package com.facebook.react

import android.app.Application

abstract class ReactNativeHost(application: Application) {
    abstract fun getUseDeveloperSupport(): Boolean

    abstract fun getPackages(): List<ReactPackage>
}
