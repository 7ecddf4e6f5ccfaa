/*
 * Checks PrePlayingActivity, which takes a listen id and optional course or free extras and ends
 * either by starting PlayingActivity or by finishing with a toast. `load` builds it with string
 * extras, waits for it to finish and returns the intent it started, or null. `items` checks that
 * the intent goes to PlayingActivity at position 0 with replay set, and returns the item names.
 * One test reaches the screen from a bought course's start button and plays the result. The other
 * loads a book item directly, then one that the server refuses.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.MediaService
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class PrePlayingActivityTest : AppTest() {

    /** PrePlayingActivity with these extras, left to its end; the intent it started, if any. */
    private fun load(vararg extras: Pair<String, String>): Intent? {
        val intent = Intent(app, PrePlayingActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        // Each extra is a String, so `load` can only pass string values.
        val activity = Robolectric.buildActivity(PrePlayingActivity::class.java, intent).setup().get()
        // Both outcomes end with the activity finishing, which is why the wait is on `isFinishing`
        // rather than on a started activity.
        waitFor { activity.isFinishing }
        // This is null when nothing was started, as happens in the refused case.
        return shadowOf(activity).nextStartedActivity
    }

    private fun items(intent: Intent?): List<String> {
        // The `!!` makes a null intent fail the test before any field is read.
        assertEquals(PlayingActivity::class.java.name, intent!!.component!!.className)
        assertEquals(0, intent.getIntExtra("position", -1))
        assertTrue(intent.getBooleanExtra("replay", false))
        return intent.getParcelableArrayListExtra<PlayEntity>("list")!!.map { it.name }
    }

    @Test
    fun startStudyOfACourseWhoseFirstLessonIsAudioPlaysThatLesson() {
        login() // who bought course 2, whose first lesson is audio
        val intent = Intent(app, CourseDetailActivity::class.java).putExtra("courseId", "2")
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        val start = course.findViewById<TextView>(R.id.tvBuyNow)
        // The button shows the bought state only once the course details have loaded.
        waitFor { start.text.toString() == "开始学习" }
        start.performClick()
        val pre = shadowOf(course).nextStartedActivity
        assertEquals(PrePlayingActivity::class.java.name, pre.component!!.className)

        // The two extras are passed on exactly as CourseDetailActivity set them; note that the
        // course key is spelled "courseid" here, unlike "courseId" on the detail screen.
        val play = load("listenId" to pre.getStringExtra("listenId")!!, "courseid" to pre.getStringExtra("courseid")!!)
        assertEquals(listOf("第1课 短对话"), items(play))
        // The player plays it (Robolectric runs no service on bindService: the binder is handed over)
        val entity = play!!.getParcelableArrayListExtra<PlayEntity>("list")!![0]
        // Only the one item in the list needs registered media for the player to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(entity.listeningAudio), ShadowMediaPlayer.MediaInfo(60000, 0))
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        val player = Robolectric.buildActivity(PlayingActivity::class.java, play).setup().get()
        waitFor { player.findViewById<TextView>(R.id.btnPlay).text.toString() == "暂停" }
        assertEquals("第1课 短对话", player.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("李老师", player.findViewById<TextView>(R.id.tvAuthor).text.toString())
    }

    @Test
    fun withoutACourseABookItemLoadsAndAFailureClosesWithItsReason() {
        // A book item loaded with "free" set to "1" and no course id.
        assertEquals(listOf("Unit 2 词汇音频"), items(load("listenId" to "2", "free" to "1")))
        // Item 3 is for the owners of its book
        assertNull(load("listenId" to "3"))
        assertEquals("请先绑定图书", ShadowToast.getTextOfLatestToast())
    }
}
