// Stands in for NewbieGuide (com.app.hubert.guide): a guide whose pages show one after another on a
// dimmed layer over the anchor view (a tap goes on to the next page), once per label; the labels
// shown are kept in SharedPreferences.
package com.app.hubert.guide

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.app.hubert.guide.model.GuidePage

object NewbieGuide {
    fun with(fragment: Fragment) = Builder(fragment)

    class Builder internal constructor(private val fragment: Fragment) {
        private var anchor: View? = null
        private var label = ""
        private val pages = mutableListOf<GuidePage>()

        /** Without an anchor the layer covers the whole screen. */
        fun anchor(anchor: View): Builder {
            this.anchor = anchor
            return this
        }

        fun setLabel(label: String): Builder {
            this.label = label
            return this
        }

        fun addGuidePage(page: GuidePage): Builder {
            pages.add(page)
            return this
        }

        fun show() {
            val activity = fragment.requireActivity()
            val sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE)
            if (pages.isEmpty() || sp.getBoolean(label, false)) return
            sp.edit().putBoolean(label, true).apply()

            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val layer = FrameLayout(activity)
            layer.setBackgroundColor(Color.parseColor("#B3000000"))
            var page = 0
            LayoutInflater.from(activity).inflate(pages[page].layoutRes, layer, true)
            // Keeps the layer on the anchor's place, wherever it is laid out or scrolled to.
            val follow = ViewTreeObserver.OnPreDrawListener {
                anchor?.let { fit(layer, it, content) }
                true
            }
            content.viewTreeObserver.addOnPreDrawListener(follow)
            layer.setOnClickListener {
                page++
                layer.removeAllViews()
                if (page < pages.size) {
                    LayoutInflater.from(activity).inflate(pages[page].layoutRes, layer, true)
                } else {
                    content.viewTreeObserver.removeOnPreDrawListener(follow)
                    content.removeView(layer)
                }
            }
            content.addView(layer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            anchor?.let { fit(layer, it, content) }
        }

        private fun fit(layer: View, anchor: View, content: View) {
            val a = IntArray(2)
            val c = IntArray(2)
            anchor.getLocationInWindow(a)
            content.getLocationInWindow(c)
            val lp = layer.layoutParams as FrameLayout.LayoutParams
            if (lp.leftMargin != a[0] - c[0] || lp.topMargin != a[1] - c[1] || lp.width != anchor.width || lp.height != anchor.height) {
                lp.leftMargin = a[0] - c[0]
                lp.topMargin = a[1] - c[1]
                lp.width = anchor.width
                lp.height = anchor.height
                layer.layoutParams = lp
            }
        }
    }
}
