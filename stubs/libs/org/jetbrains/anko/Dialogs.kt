// Stands in for Anko's (anko-commons 0.10.x) alert dialog DSL as MainActivity uses it:
// alert { title = ..; customView { addView(..) }; positiveButton(..) {}; negativeButton(..) {} }.show()
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

/** The view added in [dsl] becomes the dialog's view; the layout params given are not used. */
fun AlertBuilder.customView(dsl: ViewManager.() -> Unit) {
    object : ViewManager {
        override fun addView(view: View, params: ViewGroup.LayoutParams?) {
            builder.setView(view)
        }

        override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) {}

        override fun removeView(view: View) {}
    }.dsl()
}

class AlertBuilder(ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}
