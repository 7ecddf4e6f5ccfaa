// Stands in for Fresco, the image pipeline of React Native's views. The real one fails under
// Robolectric (it starts SoLoader), and no React Native view is drawn here, so there is nothing to
// set up.
package com.facebook.drawee.backends.pipeline

import android.content.Context

object Fresco {
    fun initialize(context: Context) {}
}
