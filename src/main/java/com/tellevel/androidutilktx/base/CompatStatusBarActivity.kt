/*
 * Wraps the status-bar extension functions and adds a view coloured like the bar, laid over the
 * top of the decor view, with matching top padding on the content. setImmersiveStatusBar can be
 * called again to recolour the bar, and setStatusViewGone hides the view and drops the padding.
 */
package com.tellevel.androidutilktx.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tellevel.androidutilktx.ext.setImmersiveStatusBar as immersiveStatusBar
import com.tellevel.androidutilktx.ext.setTranslucentStatus as translucentStatus

/**
 * An immersive status bar: the content starts under the bar, so a view of the bar's height, painted
 * in the given colour, stands above it until setStatusViewGone.
 */
open class CompatStatusBarActivity : AppCompatActivity() {

    private var statusView: View? = null

    fun setTranslucentStatus() = translucentStatus()

    fun setImmersiveStatusBar(fontIconDark: Boolean, @ColorRes statusBarColor: Int) {
        immersiveStatusBar(fontIconDark, statusBarColor)
        // Uses the system's own status bar height dimension, e.g. 72 px where it is 24dp at
        // density 3.
        val height = resources.getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android")
        )
        // Created once and then reused, so repeated calls recolour the same view instead of
        // stacking new ones.
        val view = statusView ?: View(this).also {
            statusView = it
            (window.decorView as ViewGroup).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
        view.setBackgroundColor(ContextCompat.getColor(this, statusBarColor))
        // The top padding keeps the content out from under the coloured view.
        findViewById<View>(android.R.id.content).setPadding(0, height, 0, 0)
    }

    fun setStatusViewGone() {
        statusView?.visibility = View.GONE
        findViewById<View>(android.R.id.content).setPadding(0, 0, 0, 0)
    }
}
