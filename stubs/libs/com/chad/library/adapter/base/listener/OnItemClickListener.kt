// Stands in for BaseRecyclerViewAdapterHelper 2.x's listener.OnItemClickListener: a touch listener
// for a RecyclerView of a BaseQuickAdapter that reports a tap on a data row (not on the header,
// the empty view or the footer) with the row's position in the adapter's data.
package com.chad.library.adapter.base.listener

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

abstract class OnItemClickListener : RecyclerView.OnItemTouchListener {
    private var detector: GestureDetector? = null

    abstract fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val detector = detector ?: GestureDetector(rv.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(ev: MotionEvent): Boolean {
                val child = rv.findChildViewUnder(ev.x, ev.y) ?: return false
                val adapter = rv.adapter as? BaseQuickAdapter<*, *> ?: return false
                val position = rv.getChildViewHolder(child).layoutPosition - adapter.getHeaderLayoutCount()
                if (position !in adapter.data.indices) return false
                onSimpleItemClick(adapter, child, position)
                return true
            }
        }).also { detector = it }
        detector.onTouchEvent(e)
        // The rows' own views still get the touch.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
