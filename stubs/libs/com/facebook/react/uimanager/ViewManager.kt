// Stands in for React Native's ViewManager: makes the native views of a JS component type.
package com.facebook.react.uimanager

import android.view.View

abstract class ViewManager<T : View, C : ReactShadowNode<*>>
