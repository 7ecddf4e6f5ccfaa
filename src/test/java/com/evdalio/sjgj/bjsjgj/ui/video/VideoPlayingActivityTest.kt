/*
 * Drives VideoPlayingActivity the way CourseDetailActivity opens it, with the courseId, lesson id,
 * playing and lesson name extras, for a bought course and for one not yet bought. The playing
 * getter gives the player's current URL only while the player is shown and preparing, so null
 * means no video was started. Catalogue taps switch the video in place, hand audio lessons to
 * PrePlayingActivity, or send unpaid lessons to the checkout. After a purchase, RefreshCourseEvent
 * is posted to reload the statuses.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.view.View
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
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import sjgj.server.SjgjServer

// A tall screen, so that every row of the lists is laid out
@Config(qualifiers = "w360dp-h1600dp")
class VideoPlayingActivityTest : AppTest() {

    private lateinit var activity: VideoPlayingActivity
    private val root: View get() = activity.window.decorView
    private val statuses get() = texts(root, R.id.tvStudyOrPay)
    private val lessons get() = activity.findViewById<RecyclerView>(R.id.lessonRecyclerView)
    private val player get() = activity.findViewById<MyJzvdStd>(R.id.mVideoPlay)
    /**
     * Gives null instead of a stale URL when the player is hidden or not preparing, so an
     * assertion on it fails unless a lesson was really started.
     */
    private val playing get() = player.takeIf { it.isShown && it.state == Jzvd.STATE_PREPARING }?.jzDataSource?.currentUrl

    /** Lesson id of course courseId, opened to play as the course screen opens it. */
    private fun open(courseId: String, id: String, name: String) {
        val intent = Intent(app, VideoPlayingActivity::class.java)
            .putExtra("courseId", courseId).putExtra("id", id).putExtra("playing", true).putExtra("lessonname", name)
        activity = Robolectric.buildActivity(VideoPlayingActivity::class.java, intent).setup().get()
        // Course 1 has four lessons; waiting for all four statuses keeps catalogue taps from
        // landing on a partly filled list.
        waitFor { statuses.size == 4 }
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
    }

    /**
     * For example, media("lesson101.mp4") is SjgjService.BASE_URL followed by media/lesson101.mp4.
     */
    private fun media(name: String) = SjgjService.BASE_URL + "media/" + name

    @Test
    fun theLessonPlaysAndTheCatalogueSwitchesLessons() {
        login("13800000003")
        // Paid before the screen opens, so every lesson is already unlocked when it loads.
        paid("13800000003", 1)
        open("1", "101", "第1课 名词")
        assertEquals(media("lesson101.mp4"), playing)
        assertFalse(activity.findViewById<View>(R.id.imgBg).isShown)
        assertEquals(listOf("第1课 名词"), texts(root, R.id.tvCourseName))
        assertEquals(listOf("王老师"), texts(root, R.id.tvLectureName))
        assertEquals(listOf("本节课程", "课程目录"), tabs(activity.findViewById(R.id.tabLayout)))

        // Another video lesson plays here, under its title
        tapRow(lessons, "第2课 动词")
        assertEquals(media("lesson102.mp4"), playing)
        // tvTitle follows the tapped lesson, while tvCourseName above showed the lesson the screen
        // was opened with.
        assertEquals("第2课 动词", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        // An audio lesson goes to the audio player, with the course
        tapRow(lessons, "第3课 时态（音频）")
        assertStarted(activity, PrePlayingActivity::class.java, "listenId" to "103", "courseid" to "1")

        // Opened on an audio lesson, the screen hands it to the audio player, with the course
        open("1", "104", "第4课 语序（音频）")
        assertStarted(activity, PrePlayingActivity::class.java, "listenId" to "104", "courseid" to "1")
    }

    @Test
    fun aPaidLessonOpensTheCheckoutAndAfterThePurchaseItPlays() {
        login("13800000003")
        open("1", "101", "第1课 名词")
        // Not paid yet: 101 is a free trial and 102 is paid, so opening on 101 plays it, while a
        // tap on 102 goes to the checkout.
        assertEquals(listOf("免费试看", "付费", "付费", "免费试看"), statuses)
        tapRow(lessons, "第2课 动词")
        assertStarted(activity, BrowserNormalActivity::class.java, "url" to Constants.buy_center + "1")

        // Paid: the browser's pay callback posts RefreshCourseEvent
        paid("13800000003", 1)
        EventBus.getDefault().post(RefreshCourseEvent())
        // Lesson 102 is tapped again only after every status reads bought; an earlier tap would
        // still reach the checkout.
        waitFor { statuses == List(4) { "已购买" } }
        tapRow(lessons, "第2课 动词")
        assertEquals(media("lesson102.mp4"), playing)
    }
}
