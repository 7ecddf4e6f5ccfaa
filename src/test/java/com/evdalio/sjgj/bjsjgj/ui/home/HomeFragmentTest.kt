/*
 * Tests the home tab's feed in HomeMultipleAdapter. It checks the two sections, their header
 * bands, paging more courses into the course section, pull to refresh, and the study-plan header's
 * three states. open() builds a MainActivity without the consent dialog and waits until both rows
 * have loaded and the refresh spinner has stopped. The list and rows getters look views up again
 * on every access, so after a second open() they follow the new activity.
 */
package com.evdalio.sjgj.bjsjgj.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.HomeMultipleAdapter
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.pull
import com.evdalio.sjgj.bjsjgj.ui.react.MyReactActivity
import com.evdalio.sjgj.bjsjgj.ui.texts
import com.evdalio.sjgj.bjsjgj.ui.views
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The home tab of MainActivity, logged out unless a test logs in.
 */
class HomeFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    private val list get() = main.findViewById<RecyclerView>(R.id.homeRecycleView)
    private val rows get() = (list.adapter as HomeMultipleAdapter).data

    private fun open() {
        app.putSpValue("isShowDialog", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Ready means both feed rows are present and the first load has finished refreshing.
        waitFor { rows.size == 2 && !main.findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout).isRefreshing }
    }

    /** The courses the last course grid shows. */
    private fun courses() = texts(views(list).last { it.id == R.id.courseRecycleView }, R.id.tvName)

    /**
     * Each call removes the intent it returns, so every tap is checked against its own start.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun theFeedShowsTeachersAndCoursesUnderTheirHeaders() {
        open()
        assertEquals(listOf("在线名师", "精品课程"), rows.map { it.title })
        // Waits for the three teacher cards to be bound before reading names across both sections.
        waitFor { texts(list, R.id.tvTeacherSubject).size == 3 }
        assertTrue(texts(list, R.id.tvName).containsAll(listOf("王老师", "李老师", "张老师", "英语语法精讲", "大学英语写作")))
        // Prices appear in list order, and a free course shows a label instead of a price.
        assertEquals(listOf("¥99.0", "¥49.0", "免费", "¥59.0"), texts(list, R.id.tvPrice))
        // Each section has its header band above it
        val band = app.resources.getDimensionPixelSize(R.dimen.height_30)
        // Only attached children at adapter positions 1 and 2, the two sections, are measured.
        // Each should sit under a decoration as tall as height_30.
        val sections = (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildAdapterPosition(it) in 1..2 }
        assertEquals(listOf(band, band), sections.map { list.layoutManager!!.getTopDecorationHeight(it) })
    }

    @Test
    fun moreCoursesJoinTheCourseSectionUntilTheServerHasNoMoreAndAPullStartsAgain() {
        open()
        // 14 courses: 4 on the home page, then pages of 8 and 2
        fun end() = views(list).any { it.id == R.id.load_more_load_end_view && it.isShown }
        // Scrolling to the end on every poll keeps triggering load-more until the end view shows.
        waitFor {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            end()
        }
        // Further pages join the existing course grid instead of adding rows: 4 + 8 + 2 = 14.
        assertEquals(2, rows.size)
        assertEquals(14, courses().size)
        assertEquals(listOf("英语语法精讲", "四级听力突破", "考研数学基础", "大学英语写作", "六级阅读"), courses().take(5))
        assertEquals("数学建模", courses().last())

        // The pull asks for the home page again, and paging starts from its first page
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        pull(refresh)
        // The count drops below 14 once the home page has been reloaded.
        waitFor { !refresh.isRefreshing && courses().size < 14 }
        assertEquals(listOf("精品课程"), rows.drop(1).map { it.title })
        // Paging to the end again yields 14 courses, no more and no fewer, so no pages were
        // skipped or repeated.
        waitFor {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            end()
        }
        assertEquals(14, courses().size)
    }

    @Test
    fun theStudyPlanHeaderAsksForLoginThenForAPlanThenShowsIt() {
        open()
        fun text(id: Int) = views(list).first { it.id == id }.let { (it as TextView).text.toString() }
        // The tappable header is the title's grandparent.
        val header = views(list).first { it.id == R.id.tvPlanTitle }.parent.parent as View
        assertEquals("定制学习计划", text(R.id.tvPlanTitle))
        assertEquals("去定制", text(R.id.tvCustomize))
        header.performClick()
        // A logged-out tap opens the login screen.
        assertEquals(LoginAndRegsiterActivity::class.java.name, started().component!!.className)

        // A login posts RefreshEvent: a user without a plan goes to make one
        login("13800000003")
        EventBus.getDefault().post(RefreshEvent())
        // The plan line is read right after the post and still offers to make a plan.
        assertEquals("去定制", text(R.id.tvCustomize))
        header.performClick()
        assertEquals(MyReactActivity::class.java.name, started().component!!.className)

        // A user with a plan sees its first course and opens the plan page
        login()
        EventBus.getDefault().post(RefreshEvent())
        waitFor { text(R.id.tvCustomize) == "当前课程：四级听力突破" }
        assertEquals("我的学习计划", text(R.id.tvPlanTitle))
        header.performClick()
        val browser = started()
        assertEquals(BrowserNormalActivity::class.java.name, browser.component!!.className)
        // The plan page opens in the browser with Constants.mine_plan as its "url" extra.
        assertEquals(Constants.mine_plan, browser.getStringExtra("url"))

        // Opened anew, the header shows the plan from the first load
        open()
        waitFor { text(R.id.tvCustomize) == "当前课程：四级听力突破" }
        assertEquals("我的学习计划", text(R.id.tvPlanTitle))
    }
}
