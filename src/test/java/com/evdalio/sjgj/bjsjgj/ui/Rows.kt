package com.evdalio.sjgj.bjsjgj.ui

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import sjgj.server.SjgjServer

// Helpers of the screen tests: finding shown views, tapping list rows, pulling to refresh.

fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

/** The texts of the shown views with that id under root. */
fun texts(root: View, id: Int) = views(root).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

/** The row of a RecyclerView that shows text. */
fun rowOf(root: View, text: String): View {
    var v = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** A finger's tap on the row that shows text (BRVAH's item click listener reads touches). */
fun tapRow(root: View, text: String) {
    val row = rowOf(root, text)
    val list = row.parent as RecyclerView
    val now = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.left + 1f, row.top + 1f, 0))
    }
}

/** The user's pull on a SwipeRefreshLayout, as it ends: its listener runs. */
fun pull(refresh: SwipeRefreshLayout) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

fun tabs(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

/** The next activity from, of that type with those extras. */
fun assertStarted(from: Activity, type: Class<*>, vararg extras: Pair<String, Any>) {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    extras.forEach { (k, v) -> assertEquals(k, v, intent.extras!!.get(k)) }
}

/** What the payment notice would do for a paid order (no payment succeeds here): the user owns the course. */
fun paid(mobile: String, courseId: Int) {
    SjgjServer.store.d.users.first { it.mobile == mobile }.courses += courseId
}
