// Stands in for React Native's ReactApplication: the Application that owns the ReactNativeHost.
package com.facebook.react

interface ReactApplication {
    fun getReactNativeHost(): ReactNativeHost
}
