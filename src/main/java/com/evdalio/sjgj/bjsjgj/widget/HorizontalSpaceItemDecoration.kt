/*
 * Gives every item except the last a right offset, so no gap trails after the end of the list.
 */
package com.evdalio.sjgj.bjsjgj.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * space px between the items of a horizontal list.
 */
class HorizontalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // itemCount - 1 is the last adapter position. For example, with 5 items, positions 0–3 get
        // the gap.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.right = space
        }
    }
}
