/*
 * Registers native code with React Native. It supplies one native module, RNToastModule, which
 * JavaScript sees as "NavManager", and no view managers. Each call builds a new list.
 */
package com.evdalio.sjgj.bjsjgj.ui.react

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * 文件描述：在package里面，注册NativeModule    ReactNative 数据 和 Java数据
 */
class RNJavaReactPackage : ReactPackage {
    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<View, ReactShadowNode<*>>> = mutableListOf()

    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): MutableList<NativeModule> = mutableListOf<NativeModule>().also {
        // Each call creates a new module instance bound to the context that is passed in.
        it.add(RNToastModule(reactContext))
    }

    /**
     * Returns a new empty list on each call, so no JavaScript modules are declared.
     */
    fun createJSModules(): MutableList<Class<out JavaScriptModule>> = mutableListOf()
}
