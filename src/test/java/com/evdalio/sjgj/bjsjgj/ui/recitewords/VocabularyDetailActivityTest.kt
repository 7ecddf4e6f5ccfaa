/*
 * Checks the word detail screen under Robolectric in two ways: given a whole word object in the
 * "wordObj" extra, or given only a "wordId" string that the screen loads itself. The first test
 * fetches word 1 from the test server and registers media info for both pronunciation URLs before
 * the activity exists. It then selects each ViewPager page in turn, reads the visible text and
 * clicks both pronunciation buttons, checking the players that were created. The second test waits
 * for the tabs, which fill in only after the fetched word arrives.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

class VocabularyDetailActivityTest : AppTest() {

    /**
     * Walks the tree depth-first in child order and collects the text of every TextView whose
     * isShown is true, so views that are hidden themselves or under a hidden ancestor are dropped.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * Reads every tab title in order; getTabAt cannot return null for an index below tabCount, so
     * the !! holds.
     */
    private fun tabs(a: VocabularyDetailActivity) = a.findViewById<TabLayout>(R.id.tabLayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    @Test
    fun aWordShowsItsExplanationPagesAndVideoAndPlaysBothPronunciations() {
        // "abandon", as a list passes it, with a video and both pronunciations
        val word = runBlocking { SjgjRetrofitClient.service.vocDetail(1) }.data
        // Every MediaPlayer the screen creates is recorded by the create listener, so
        // players.last() is always the one made by the latest click.
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        for (mp3 in listOf(word.britishPronunciationMp3, word.americanPronunciationMp3)) {
            // ShadowMediaPlayer needs media info registered for a data source before a player can
            // use it; here each source is 1000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        // setup() takes the activity through create, start and resume; the word travels as an
        // extra, so the screen is not asked to fetch it.
        val controller = Robolectric.buildActivity(VocabularyDetailActivity::class.java,
            Intent(app, VocabularyDetailActivity::class.java).putExtra("wordObj", word)).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        // Setting currentItem and then idling the main looper lets the pager build and lay out
        // that page before its text is read.
        fun page(position: Int): List<String> {
            pager.currentItem = position
            shadowOf(Looper.getMainLooper()).idle()
            return texts(pager)
        }
        assertEquals("abandon", activity.findViewById<TextView>(R.id.tvVocabulary).text.toString())
        // Four tabs because this word has a video; the word without one in the next test gets
        // three.
        assertEquals(listOf("简明释义", "牛津词典", "朗文释义", "视频讲解"), tabs(activity))
        assertTrue(page(0).containsAll(listOf("v. 放弃；抛弃", "This is an example of abandon.")))
        assertTrue(page(1).contains("abandon: v. 放弃；抛弃（牛津）"))
        assertTrue(page(2).contains("abandon: v. 放弃；抛弃（朗文）"))
        // Page 3 is selected only so the video view is built and shown; its text is not checked.
        page(3)
        assertTrue(activity.findViewById<View>(R.id.mVideoPlay).isShown)

        for ((id, mp3) in listOf(R.id.tvPronunciationEn to word.britishPronunciationMp3, R.id.tvPronunciationAm to word.americanPronunciationMp3)) {
            activity.findViewById<View>(id).performClick()
            // 100 ms on the main looper is enough for the zero-delay preparation and the start to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(DataSource.toDataSource(mp3), players.last().dataSource)
            assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        }
        // one at a time
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
        // Running the lifecycle to destroy releases the screen and its players before the next
        // test.
        controller.pause().stop().destroy()
    }

    @Test
    fun aWordOpenedByIdWithoutAVideoHasThreePages() {
        // Only the id is passed, so the screen must load the word itself.
        val activity = Robolectric.buildActivity(VocabularyDetailActivity::class.java,
            // as its route link carries the id
            Intent(app, VocabularyDetailActivity::class.java).putExtra("wordId", "3")).setup().get()
        // The tabs appear only once that load has answered, so the checks wait for them.
        waitFor { tabs(activity).isNotEmpty() }
        assertEquals("absence", activity.findViewById<TextView>(R.id.tvVocabulary).text.toString())
        assertEquals(listOf("简明释义", "牛津词典", "朗文释义"), tabs(activity))
    }
}
