/*
 * Builds the dialog's views in code as one vertical column: title, optional content text, an
 * optional progress bar, then a row of cancel and confirm buttons. The text properties update
 * their views when they are assigned, and the setters return the dialog so calls can be chained.
 * Confirm either runs the listener or closes the dialog; cancel always closes it.
 */
package com.evdalio.sjgj.bjsjgj.sweetAlert

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small alert dialog. Type 3 asks for confirmation: title, text, confirm button, and a cancel
 * button only once cancelText is set. Type 5 shows a 0-100 progress bar under the title.
 */
class SweetAlertDialog(context: Context, alertType: Int) : Dialog(context) {

    private val titleView = TextView(context)
    private val contentView = TextView(context)
    private val confirmButton = Button(context)
    private val cancelButton = Button(context)
    private var confirmListener: OnSweetClickListener? = null

    /**
     * The bar of a type 5 dialog, null for other types.
     */
    val progressBar: ProgressBar? =
        if (alertType == PROGRESS_TYPE) ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) else null

    /**
     * Setting null hides the content line and any non-null text shows it.
     */
    var contentText: String? = null
        set(value) {
            field = value
            contentView.text = value
            contentView.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    var confirmText: String? = null
        set(value) {
            field = value
            confirmButton.text = value
        }

    /**
     * The cancel button stays hidden until this is set to a non-null value, and setting null hides
     * it again.
     */
    var cancelText: String? = null
        set(value) {
            field = value
            cancelButton.text = value
            cancelButton.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    init {
        // This has to come before setContentView below, because Dialog window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This is 20 dp in pixels. At density 2.0 it gives 40 px of outer padding and 20 px above
        // and below the content text.
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        titleView.textSize = 18f
        titleView.setTypeface(null, Typeface.BOLD)
        titleView.gravity = Gravity.CENTER
        contentView.gravity = Gravity.CENTER
        contentView.setPadding(0, pad / 2, 0, pad / 2)
        contentView.visibility = View.GONE
        cancelButton.visibility = View.GONE
        cancelButton.setOnClickListener { dismiss() }
        // With a listener set, the dialog stays open until the listener dismisses it. Without one,
        // confirm only dismisses.
        confirmButton.setOnClickListener { confirmListener?.onClick(this) ?: dismiss() }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(cancelButton)
            addView(confirmButton)
            // A progress dialog has no button row at all, so only code or a cancel of the dialog
            // can close it.
            visibility = if (alertType == PROGRESS_TYPE) View.GONE else View.VISIBLE
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(titleView)
            addView(contentView)
            progressBar?.let {
                // The bar runs from 0 to 100, so callers set progressBar.progress as a percentage.
                it.max = 100
                addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
            addView(buttons)
        })
    }

    fun setTitleText(text: String?): SweetAlertDialog {
        titleView.text = text
        return this
    }

    /**
     * Runs on confirm instead of closing the dialog.
     */
    fun setConfirmClickListener(listener: OnSweetClickListener?): SweetAlertDialog {
        confirmListener = listener
        return this
    }

    fun interface OnSweetClickListener {
        fun onClick(dialog: SweetAlertDialog)
    }

    companion object {
        const val PROGRESS_TYPE = 5
    }
}
