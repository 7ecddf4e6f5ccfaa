// Stands in for React Native's ReactApplicationContext: the application's context as the native
// modules get it.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base)
