/*
 * Runs one scenario over the three word-list screens, which share a RecyclerView with id
 * mRecycleView, a SwipeRefreshLayout and a BaseQuickAdapter that loads ten rows per page. The
 * first test seeds the server through the Retrofit service so that each list holds eleven words.
 * On each screen it makes page 2 fail with a bad token and retries from the footer, pulls to
 * refresh and taps the first row. It then shrinks the server's data with keep() to ten words and
 * to none. keep() edits SjgjServer.store directly, and those changes show up only on the screen's
 * next load.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sjgj.server.Recite
import sjgj.server.SjgjServer
import java.time.Duration

/**
 * Mastered, not mastered and my collection: the same list screen over three calls.
 */
class WordListsTest : AppTest() {

    /**
     * The screens in the order the loop visits them.
     */
    private val screens = listOf<Class<out BaseVMActivity<*>>>(MasteredActivity::class.java, NotMasteredActivity::class.java, MyCollectionActivity::class.java)

    /**
     * Runs main-looper tasks that fall due within the next 100 ms, so scrolls, layouts and the
     * load-more trigger take effect before any check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * After setup() the list may still be empty because loading is asynchronous; callers wait on
     * the adapter's data.
     */
    private fun open(screen: Class<out BaseVMActivity<*>>): Pair<BaseVMActivity<*>, RecyclerView> {
        val activity = Robolectric.buildActivity(screen, Intent(app, screen)).setup().get()
        return activity to activity.findViewById(R.id.mRecycleView)
    }

    /** The server keeps the first n words of the screen's list. */
    private fun keep(screen: Class<*>, n: Int) {
        // The fixed test account; first() throws if the store has no user with this number.
        val user = SjgjServer.store.d.users.first { it.mobile == "13800000001" }
        if (screen == MyCollectionActivity::class.java) {
            // Removing at index n until the size is n keeps the first n; n = 0 empties the list,
            // and n at or above the size changes nothing.
            while (user.collects.size > n) user.collects.removeAt(n)
            return
        }
        // Status 1 feeds the mastered screen and 2 the not-mastered one; setting status 0 removes
        // a word from both.
        val status = if (screen == MasteredActivity::class.java) 1 else 2
        @Suppress("UNCHECKED_CAST")
        val recites = SjgjServer.store.javaClass.getDeclaredField("recites").apply { isAccessible = true }.get(SjgjServer.store) as List<Recite>
        // Matching records stay in store order. With 11 mastered words and n = 10, only the
        // eleventh is reset to 0.
        recites.filter { it.uid == user.id && it.status == status }.drop(n).forEach { it.status = 0 }
    }

    /**
     * Scrolling to the adapter's last position brings the load-more footer on screen, which starts
     * the next page; the adapter must already be set.
     */
    private fun RecyclerView.toEnd() {
        scrollToPosition(adapter!!.itemCount - 1)
        idle()
    }

    @Test
    fun eachListLoadsPageTwoAtItsEndRefreshesAndOpensAWord() {
        login()
        // 11 mastered, 11 not mastered and 11 collected words: one more than a page each
        runBlocking {
            val s = SjgjRetrofitClient.service
            // Plan type 1 with 14 words for today: the first 11 are swiped left (mastered) and the
            // other 3 right (not mastered).
            s.createPlan(1, 14)
            s.reciteWords()!!.data.wordReciteVoList.forEachIndexed { i, w -> if (i < 11) s.leftSwipe(w.reciteId) else s.rightSwipe(w.reciteId) }
            // Plans 2 and 3 with 4 words each, all swiped right, raise the not-mastered count to 3
            // + 4 + 4 = 11.
            for (type in 2..3) {
                s.createPlan(type, 4)
                s.reciteWords()!!.data.wordReciteVoList.forEach { s.rightSwipe(it.reciteId) }
            }
            (1..11).filter { it != 3 }.forEach { s.collect(it) }
        }
        for (screen in screens) {
            val (activity, list) = open(screen)
            val data = { (list.adapter as BaseQuickAdapter<*, *>).data }
            // Page 1 holds ten rows.
            waitFor { data().size >= 10 }
            val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
            // Page 2 refused, the login having expired: logged in again, a tap on the footer asks for it again
            App.CURRENT_USER!!.token = "expired"
            list.toEnd()
            waitFor { texts(list).contains("加载失败，点击重试") }
            // A failed page load must leave pull-to-refresh enabled.
            assertTrue(refresh.isEnabled)
            // Logging in again restores a valid token before the retry.
            login()
            // After the scroll to the end, the last child is the footer row, and a click on it
            // asks for page 2 again.
            list.getChildAt(list.childCount - 1).performClick()
            list.toEnd()
            // All 11 rows are present; a further scroll brings up the end-of-list footer.
            waitFor { data().size == 11 }
            list.toEnd()
            assertTrue(screen.simpleName, texts(list).contains("没有更多了"))

            // Pulled down: page 1 again
            list.scrollToPosition(0)
            idle()
            (activity as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor { !refresh.isRefreshing }
            assertEquals(10, data().size)
            val row = list.getChildAt(0)
            // A DOWN and UP pair at the same time and one pixel inside the row's corner goes
            // through RecyclerView's touch handling, the way a real tap does, so the adapter's
            // item click runs.
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.left + 1f, row.top + 1f, 0))
            }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(VocabularyDetailActivity::class.java.name, started.component?.className)
            // The opened detail screen receives the tapped row's object, compared here with
            // equals.
            assertEquals(data()[0], started.getSerializableExtra("wordObj"))

            // Ten left: the full page has no next one
            keep(screen, 10)
            list.toEnd()
            waitFor { texts(list).contains("没有更多了") }
            assertTrue(refresh.isEnabled)
            // None left: the pull empties the list
            keep(screen, 0)
            (activity as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor { !refresh.isRefreshing }
            // Idling once more lets the empty view be set after refreshing has stopped.
            idle()
            assertEquals(0, data().size)
            assertTrue(screen.simpleName, texts(list).contains("暂无内容"))
        }
    }

    @Test
    fun emptyListsShowTheEmptyView() {
        login("13800000003") // who has no words yet
        for (screen in screens) {
            val (activity, list) = open(screen)
            val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
            // The first load must finish before the empty view can be checked.
            waitFor { !refresh.isRefreshing }
            idle()
            assertTrue(screen.simpleName, texts(list).contains("暂无内容"))
        }
    }
}
