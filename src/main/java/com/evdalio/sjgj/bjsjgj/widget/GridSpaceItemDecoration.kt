package com.evdalio.sjgj.bjsjgj.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.dp2px

/**
 * Spacing of a grid: space px between columns and below every row (6dp when no space is given).
 */
class GridSpaceItemDecoration(private val space: Int? = null) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = space ?: parent.dp2px(6)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex
            ?: parent.getChildAdapterPosition(view) % spanCount
        // Each cell gives up the same width, so the columns stay equal.
        outRect.left = column * gap / spanCount
        outRect.right = gap - (column + 1) * gap / spanCount
        outRect.bottom = gap
    }
}

typealias PlanGridSpaceItemDecoration = GridSpaceItemDecoration
