/*
 * Puts the same gap under every item, the last one included, and sets no other offset.
 */
package com.evdalio.sjgj.bjsjgj.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * space px below every item of a vertical list.
 */
class VerticalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The other sides stay at the zero that RecyclerView passes in.
        outRect.bottom = space
    }
}

/**
 * An alias, not a subclass: the same spacing under a second name.
 */
typealias ListeningSpaceItemDecoration = VerticalSpaceItemDecoration
