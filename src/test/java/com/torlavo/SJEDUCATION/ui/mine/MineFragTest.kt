/*
 * Exercises MineFrag inside MainActivity: what the tab shows logged out and logged in, the daily
 * sign-in, the message icon and the pages its rows open. mineTab builds MainActivity, selects the
 * mine tab and keeps both the controller and the fragment's view, because later steps pause and
 * resume the activity to make the tab reload. A login is done with login() followed by a pause and
 * resume, the way returning from the login screen would. started takes the next started intent off
 * the application's queue, so each check uses up exactly one start, and a null afterwards means
 * nothing else opened.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The mine tab of MainActivity: the summary, the daily sign-in, the messages and the pages it opens.
 */
class MineFragTest : AppTest() {

    /**
     * The controller is kept, and not just the activity, so the tests can pause and resume it.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The mine fragment's root view, which every helper below looks up from.
     */
    private lateinit var v: View

    private fun mineTab() {
        app.putSpValue("isShowDialog", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_mine).performClick()
        v = main.get().supportFragmentManager.fragments.first { it is MineFrag }.requireView()
    }

    private fun text(id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun resOf(d: Drawable?) = shadowOf(d).createdFromResId

    /**
     * R.mipmap.unmessage shows while messages are unseen, and R.mipmap.message once the newest has
     * been marked seen, as theMessageIconMarksTheNewestAsSeen checks.
     */
    private fun messageIcon() = resOf(v.findViewById<View>(R.id.btnRight).background)

    /**
     * Counts the adapter's items and not the laid-out children, so rows off screen still count.
     */
    private fun rows(id: Int) = v.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** The activity started next: its class name and its "url" or "courseId" extra. */
    private fun started(): Pair<String?, String?> = shadowOf(app).nextStartedActivity.let {
        // The url extra is preferred; for CourseDetailActivity, which carries no url here, the
        // courseId is returned instead.
        it.component?.className to (it.getStringExtra("url") ?: it.getStringExtra("courseId"))
    }

    private fun tapRow(listId: Int) {
        val list = v.findViewById<RecyclerView>(listId)
        // Only the first row is tapped, so the list must already have at least one laid-out child.
        val row = list.getChildAt(0)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A DOWN and an UP at the row's corner plus one pixel go through the list's own touch
            // handling, which decides what was hit, as it would for a finger.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.left + 1f, row.top + 1f, 0))
        }
    }

    /** The user logs in on the login screen, which closes: MainActivity resumes. */
    private fun loginOnTheLoginScreen() {
        login()
        // Pause then resume runs the activity's resume path again, so the tab picks up the user
        // that login() stored.
        main.pause().resume()
    }

    @Test
    fun showsTheSummaryLoggedOutThenLoggedIn() {
        mineTab()
        // Messages for everybody: 1 and 2, none seen yet
        waitFor { messageIcon() == R.mipmap.unmessage }
        assertEquals("请登录", text(R.id.tvNickname))
        assertEquals("", text(R.id.tvInfoDetail))
        assertEquals(R.mipmap.user, resOf(v.findViewById<ImageView>(R.id.imgHead).drawable))
        assertEquals(View.GONE, v.findViewById<View>(R.id.bookRecycleView).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.courseRecycleView).visibility)

        loginOnTheLoginScreen()
        // The logged-in user has one book and one course, and both lists must become visible once
        // those rows arrive.
        waitFor { rows(R.id.bookRecycleView) == 1 && rows(R.id.courseRecycleView) == 1 }
        assertEquals("学霸小明", text(R.id.tvNickname))
        // The detail line joins the user's study time, 120, and points, 50.
        assertEquals("学习时长 120 · 积分 50", text(R.id.tvInfoDetail))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.bookRecycleView).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.courseRecycleView).visibility)
        assertEquals("签到", text(R.id.tv_sign))
        assertEquals(R.drawable.login_btn_bg, resOf(v.findViewById<View>(R.id.tv_sign).background))
        // The avatar replaces the default one
        waitFor { resOf(v.findViewById<ImageView>(R.id.imgHead).drawable) != R.mipmap.user }
        // The sign signs, and opens nothing
        v.findViewById<View>(R.id.tv_sign).performClick()
        waitFor { text(R.id.tv_sign) == "已签到" }
        // A logged-in tap signs in place; the null shows that no login screen was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signsInAfterLoggingInAndOnlyOnceADay() {
        mineTab()
        var isSignAnswers = 0
        (main.get().supportFragmentManager.fragments.first { it is MineFrag } as MineFrag).mViewModel.ucIsSign.observeForever { isSignAnswers++ }
        v.findViewById<View>(R.id.tv_sign).performClick()
        assertEquals(LoginAndRegsiterActivity::class.java.name, started().first)
        // The login screen must be the only start.
        assertNull(shadowOf(app).nextStartedActivity)
        loginOnTheLoginScreen()
        // The sign's reply raises the points; isSign's may say "signed" before it lands
        waitFor { text(R.id.tvInfoDetail) == "学习时长 120 · 积分 55" }
        assertEquals("已签到", text(R.id.tv_sign))
        // The grey background replaces login_btn_bg once signed.
        assertEquals(R.drawable.login_btn_grey_bg, resOf(v.findViewById<View>(R.id.tv_sign).background))
        // Back on the tab the server's state shows: signed, no more taps
        main.pause().resume()
        // Waiting for the second answer makes sure the reply asked for on this resume has arrived
        // before the click listener is checked.
        waitFor { isSignAnswers == 2 }
        assertFalse(v.findViewById<View>(R.id.tv_sign).hasOnClickListeners())
        assertEquals("已签到", text(R.id.tv_sign))
        // Logged out, the sign asks for a login again
        App.CURRENT_USER = null
        // Both the in-memory user and the stored one are cleared; the resume then lets the tab see
        // the logout.
        app.putSpValue("user", null)
        main.pause().resume()
        v.findViewById<View>(R.id.tv_sign).performClick()
        assertEquals(LoginAndRegsiterActivity::class.java.name, started().first)
    }

    @Test
    fun theMessageIconMarksTheNewestAsSeen() {
        login()
        mineTab()
        // Tapped before the newest id has come: the messages open, none is marked as seen
        v.findViewById<View>(R.id.btnRight).performClick()
        assertEquals(BrowserNormalActivity::class.java.name to Constants.message_center, started())
        // The seen id is stored per user under the mobile number; 0 is the default and means
        // nothing has been marked.
        assertEquals(0, app.getSpValue<Int>("13800000001", 0))
        waitFor { messageIcon() == R.mipmap.unmessage }
        v.findViewById<View>(R.id.btnRight).performClick()
        assertEquals(BrowserNormalActivity::class.java.name to Constants.message_center, started())
        // Once the newest id has loaded, the tap stores it, 3, under the user's number.
        assertEquals(3, app.getSpValue<Int>("13800000001", 0))
        main.pause().resume()
        // After a resume the stored id equals the newest, so the icon turns to R.mipmap.message.
        waitFor { messageIcon() == R.mipmap.message }
    }

    @Test
    fun opensMyPagesAfterLoginAndMyBooksAndCourses() {
        mineTab()
        v.findViewById<View>(R.id.ll_myorder).performClick()
        // My orders asks for a login first; after the resume the order page opens, so the tap is
        // remembered across the login.
        assertEquals(LoginAndRegsiterActivity::class.java.name, started().first)
        loginOnTheLoginScreen()
        val browser = BrowserNormalActivity::class.java.name
        assertEquals(browser to Constants.mine_order, started())
        for ((id, url) in listOf(R.id.ll_mybook to Constants.mine_book, R.id.ll_mycourse to Constants.mine_course,
                R.id.ll_mypzlife to Constants.mine_pzlife)) {
            v.findViewById<View>(id).performClick()
            assertEquals(browser to url, started())
        }
        waitFor { rows(R.id.bookRecycleView) == 1 && rows(R.id.courseRecycleView) == 1 }
        // The adapter can count the row before it is laid out, and tapRow needs the child view
        // itself.
        waitFor { v.findViewById<RecyclerView>(R.id.courseRecycleView).childCount == 1 }
        tapRow(R.id.bookRecycleView)
        // The book opens Constants.book_detail with its id 1 appended, and the course opens its
        // detail with courseId 2.
        assertEquals(browser to Constants.book_detail + "1", started())
        tapRow(R.id.courseRecycleView)
        assertEquals(CourseDetailActivity::class.java.name to "2", started())
    }
}
