/*
 * Checks CourseDetailActivity against the server's data for courses 1 and 3. On the introduction
 * page it checks the price, teacher, HTML description and like button; on the catalogue page, each
 * row shows a study-or-pay status for its lesson. open builds the activity from an intent carrying
 * courseId, waits until the status texts exist, then switches the ViewPager to the catalogue. Each
 * row tap is checked by the activity it starts or, for a free trial video, by the course's own
 * player. A purchase is made with paid on the server, then RefreshCourseEvent is posted so the
 * screen reloads its statuses.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshCourseEvent
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.assertStarted
import com.evdalio.sjgj.bjsjgj.ui.paid
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity
import com.evdalio.sjgj.bjsjgj.ui.tabs
import com.evdalio.sjgj.bjsjgj.ui.tapRow
import com.evdalio.sjgj.bjsjgj.ui.texts
import com.evdalio.sjgj.bjsjgj.widget.MyJzvdStd
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sjgj.server.SjgjServer

// A tall screen, so that every row of the lists is laid out
@Config(qualifiers = "w360dp-h1600dp")
class CourseDetailActivityTest : AppTest() {

    /**
     * Reassigned on each open, so the getters below always read the screen opened last.
     */
    private lateinit var activity: CourseDetailActivity
    private val root: View get() = activity.window.decorView
    /**
     * Recomputed on every access from the window's views; it stays empty until the catalogue has
     * loaded.
     */
    private val statuses get() = texts(root, R.id.tvStudyOrPay)
    private val lessons get() = activity.findViewById<RecyclerView>(R.id.lessonRecyclerView)

    private fun open(courseId: String) {
        val intent = Intent(app, CourseDetailActivity::class.java).putExtra("courseId", courseId)
        activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        // A non-empty status list shows the catalogue data has arrived; reading any sooner would
        // see empty lists.
        waitFor { statuses.isNotEmpty() }
        // Page 1 is the catalogue, and rows are tapped only once it is selected.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
    }

    @Test
    fun theIntroductionShowsTheCourseWhichCanBeLikedOnce() {
        login("13800000003")
        open("1")
        assertEquals(listOf("课程介绍", "课程目录"), tabs(activity.findViewById(R.id.tabLayout)))
        assertEquals(listOf("英语语法精讲"), texts(root, R.id.tvCourseName))
        assertEquals(listOf("¥99.0"), texts(root, R.id.tvCoursePrice))
        assertEquals(listOf("特惠"), texts(root, R.id.tvSpecialPrice))
        assertEquals(listOf("35人觉得好 · 120人已购买"), texts(root, R.id.tvUsed))
        assertEquals(listOf("王老师"), texts(root, R.id.tvLectureName))
        val html = shadowOf(activity.findViewById<WebView>(R.id.mCourseDetailView)).lastLoadDataWithBaseURL
        assertEquals("<p>系统讲解英语语法。</p>", html.data)

        val like = activity.findViewById<ImageView>(R.id.imgLike)
        assertEquals(R.drawable.like, shadowOf(like.drawable).createdFromResId)
        like.performClick()
        // The count goes from 35 to 36 and the icon to liked only after the server answers.
        waitFor { texts(root, R.id.tvUsed) == listOf("36人觉得好 · 120人已购买") }
        assertEquals(R.drawable.liked, shadowOf(like.drawable).createdFromResId)
        // Opened again, the course is shown liked and takes no more likes
        open("1")
        val liked = activity.findViewById<ImageView>(R.id.imgLike)
        assertEquals(R.drawable.liked, shadowOf(liked.drawable).createdFromResId)
        // A liked course has no click listener at all, so a second like cannot be sent.
        assertFalse(liked.hasOnClickListeners())

        // A free course
        open("3")
        assertEquals(listOf("免费"), texts(root, R.id.tvSpecialPrice))
    }

    @Test
    fun catalogueTapsOfACourseNotBoughtPlayATrialOrOpenTheCheckout() {
        open("1")
        // Lesson 1 is a free trial video, lesson 4 a free trial audio and lesson 2 a paid video.
        // One tap on each covers the three branches below.
        assertEquals(listOf("免费试看", "付费", "付费", "免费试看"), statuses)
        assertEquals(listOf("视频", "视频", "音频", "音频"), texts(root, R.id.tvType))
        // A free trial video plays in the course's own player
        tapRow(lessons, "第1课 名词")
        val player = activity.findViewById<MyJzvdStd>(R.id.mVideoPlay)
        assertTrue(player.isShown)
        assertFalse(activity.findViewById<View>(R.id.imgBg).isShown)
        // The URL is the service base plus media/ and the file name; the PREPARING state shows the
        // video was started and not only shown.
        assertEquals(SjgjService.BASE_URL + "media/lesson101.mp4", player.jzDataSource.currentUrl)
        assertEquals(Jzvd.STATE_PREPARING, player.state)
        // A free trial audio goes to the audio player, with this course
        tapRow(lessons, "第4课 语序（音频）")
        assertStarted(activity, PrePlayingActivity::class.java, "listenId" to "104", "courseid" to "1")
        // A paid lesson opens the checkout of the course
        tapRow(lessons, "第2课 动词")
        // The checkout URL is Constants.buy_center with the course id 1 appended.
        assertStarted(activity, BrowserNormalActivity::class.java, "url" to Constants.buy_center + "1")
    }

    @Test
    fun buyNowOpensTheCheckoutAndOnceBoughtTheLessonsOpen() {
        login("13800000003")
        open("1")
        val buy = activity.findViewById<TextView>(R.id.tvBuyNow)
        assertEquals("立即购买", buy.text.toString())
        buy.performClick()
        assertStarted(activity, BrowserNormalActivity::class.java, "url" to Constants.buy_center + "1")

        // Paid: the browser's pay callback posts RefreshCourseEvent
        paid("13800000003", 1)
        EventBus.getDefault().post(RefreshCourseEvent())
        // Both must change: every one of the four statuses becomes the bought label, and the buy
        // button's text switches, which also changes what a click on it does.
        waitFor { statuses == List(4) { "已购买" } && buy.text.toString() == "开始学习" }
        buy.performClick()
        // Once bought, the button starts VideoPlayingActivity on the first lesson, 101, with
        // playing set to true.
        assertStarted(activity, VideoPlayingActivity::class.java, "courseId" to "1", "id" to "101", "playing" to true, "lessonname" to "第1课 名词")
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        tapRow(lessons, "第2课 动词")
        assertStarted(activity, VideoPlayingActivity::class.java, "courseId" to "1", "id" to "102", "playing" to true, "lessonname" to "第2课 动词")
        tapRow(lessons, "第3课 时态（音频）")
        // A bought audio lesson goes to PrePlayingActivity with the course, just as a free trial
        // one does.
        assertStarted(activity, PrePlayingActivity::class.java, "listenId" to "103", "courseid" to "1")
    }
}
