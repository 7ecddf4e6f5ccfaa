// Stands in for SoLoader, which finds the app's native libraries. The real one fails under
// Robolectric (no native library folder), and no native library loads on the JVM, so there is
// nothing to set up.
package com.facebook.soloader

import android.content.Context

object SoLoader {
    fun init(context: Context, nativeExopackage: Boolean) {}
}
