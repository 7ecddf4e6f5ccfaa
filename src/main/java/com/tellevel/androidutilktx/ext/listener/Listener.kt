/*
 * Lambda wrappers for page and text listeners. textWatcher builds a KTextWatcher, lets the init
 * block set its callback, then registers it on the TextView. Each call adds a new listener without
 * removing earlier ones.
 */
package com.tellevel.androidutilktx.ext.listener

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

fun ViewPager.onPageSelected(action: (position: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = action(position)
    })
}

fun TextView.textWatcher(init: KTextWatcher.() -> Unit) = addTextChangedListener(KTextWatcher().apply(init))

class KTextWatcher : TextWatcher {

    private var afterTextChanged: ((Editable?) -> Unit)? = null

    // Only the last lambda set is kept, and only afterTextChanged is forwarded.
    fun afterTextChanged(listener: (Editable?) -> Unit) {
        afterTextChanged = listener
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
