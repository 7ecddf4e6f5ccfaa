// Stands in for React Native's ReactContextBaseJavaModule: a native module that keeps its context.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(protected val reactApplicationContext: ReactApplicationContext) : NativeModule
