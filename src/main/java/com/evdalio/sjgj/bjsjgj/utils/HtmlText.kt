package com.evdalio.sjgj.bjsjgj.utils

import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows an HTML fragment (a dictionary explanation) as styled text.
 */
class HtmlText private constructor(private val source: String) {

    fun into(textView: TextView) {
        textView.text = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    companion object {
        fun from(source: String): HtmlText = HtmlText(source)
    }
}
