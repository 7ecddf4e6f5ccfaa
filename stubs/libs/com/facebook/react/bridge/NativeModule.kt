// Stands in for React Native's NativeModule: a native module that JS reaches by its name.
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}
