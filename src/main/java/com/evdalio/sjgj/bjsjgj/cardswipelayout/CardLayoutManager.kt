package com.evdalio.sjgj.bjsjgj.cardswipelayout

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the cards out as a stack: the first item on top at full size, the next ones smaller and a
 * little lower behind it. A touch on the top card starts its swipe in itemTouchHelper.
 */
class CardLayoutManager(
    private val recyclerView: RecyclerView,
    private val itemTouchHelper: ItemTouchHelper
) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    @SuppressLint("ClickableViewAccessibility")
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val gap = STACK_GAP_DP * recyclerView.resources.displayMetrics.density
        // The bottom card first, so that the top card is drawn last.
        for (position in minOf(itemCount, MAX_SHOW) - 1 downTo 0) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            val left = (width - w) / 2
            val top = (height - h) / 2
            layoutDecoratedWithMargins(view, left, top, left + w, top + h)
            // A card dragged or swiped away earlier may come back here with its view.
            view.translationX = 0f
            view.rotation = 0f
            view.pivotX = w / 2f
            view.pivotY = h.toFloat()
            view.scaleX = 1 - position * STACK_SCALE
            view.scaleY = 1 - position * STACK_SCALE
            view.translationY = position * gap
            if (position == 0) {
                view.setOnTouchListener { v, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startSwipe(recyclerView.getChildViewHolder(v))
                    }
                    false
                }
            } else {
                view.setOnTouchListener(null)
            }
        }
    }

    companion object {
        private const val MAX_SHOW = 3
        private const val STACK_SCALE = 0.05f
        private const val STACK_GAP_DP = 8
    }
}
