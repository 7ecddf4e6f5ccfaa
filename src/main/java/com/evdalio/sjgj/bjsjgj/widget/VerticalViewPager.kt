package com.evdalio.sjgj.bjsjgj.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that pages vertically: pages are drawn one under the other, and vertical drags that
 * the page can't use are handed to the ViewPager as horizontal ones.
 */
class VerticalViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    init {
        setPageTransformer(true) { page: View, position: Float ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        swapXY(ev)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = super.onTouchEvent(swapXY(ev))

    /** The drag goes to a view under the finger that can scroll by it vertically; x, y and dx come swapped. */
    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean =
        canScrollVertically(v, checkV, dx, y * width / height, x * height / width)

    /** ViewPager.canScroll, vertically; a pull down is also a SwipeRefreshLayout's, to refresh. */
    private fun canScrollVertically(v: View, checkV: Boolean, dy: Int, x: Int, y: Int): Boolean =
        v is ViewGroup && (v.childCount - 1 downTo 0).map { v.getChildAt(it) }.any {
            x + v.scrollX in it.left until it.right && y + v.scrollY in it.top until it.bottom &&
                canScrollVertically(it, true, dy, x + v.scrollX - it.left, y + v.scrollY - it.top)
        } || checkV && (v.canScrollVertically(-dy) || dy > 0 && v is SwipeRefreshLayout && v.isEnabled && !v.isRefreshing)

    private fun swapXY(ev: MotionEvent): MotionEvent {
        if (width > 0 && height > 0) {
            ev.setLocation(ev.y / height * width, ev.x / width * height)
        }
        return ev
    }
}
