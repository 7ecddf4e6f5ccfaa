/*
 * Builds a dialog with no title whose whole content is one padded, centred text view that acts as
 * the button. setPositiveButton sets its text and click action and returns the dialog for
 * chaining.
 */
package com.evdalio.sjgj.bjsjgj.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

/**
 * A dialog with one action; tapping it closes the dialog and runs the action.
 */
class AlertCustomDialog(context: Context) : Dialog(context) {

    private val button = TextView(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 16dp converted to pixels, e.g. 48 px at density 3.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        button.setPadding(pad, pad, pad, pad)
        button.gravity = Gravity.CENTER
        button.setBackgroundColor(Color.WHITE)
        setContentView(button)
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): AlertCustomDialog {
        button.text = text
        // Dismissal runs before the action. A second call replaces the earlier action.
        button.setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
        return this
    }
}
