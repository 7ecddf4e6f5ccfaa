/*
 * Runs PlayingActivity against a real MediaService. The first category's list is fetched through
 * ListeningRepository, each item's audio is registered with ShadowMediaPlayer as a 60-second clip,
 * and the service's binder is handed to `bindService` before the activity is built with the list,
 * position and replay extras. The test then checks the labels shown while playing, lets the main
 * looper run five seconds to see the position move, skips to the next item and pauses it.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.repository.ListeningRepository
import com.evdalio.sjgj.bjsjgj.service.MediaService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

class PlayingActivityTest : AppTest() {

    @Test
    fun playsTheTappedItemThenTheNext() {
        // The list of a listening category, as ListeningFrag passes it, tapped on its first item
        val list = runBlocking { ListeningRepository().getListByType(1) }.data.list
        // `MediaInfo(60000, 0)` sets a 60000 ms duration, shown as "1:00", and no preparation
        // delay.
        list.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.listeningAudio), ShadowMediaPlayer.MediaInfo(60000, 0)) }
        // Robolectric runs no service on bindService: the playback service's binder is handed over
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        val intent = Intent(app, PlayingActivity::class.java)
            .putParcelableArrayListExtra("list", ArrayList(list)).putExtra("position", 0).putExtra("replay", true)
        val activity = Robolectric.buildActivity(PlayingActivity::class.java, intent).setup().get()
        // Reads a label of the activity under test by view id.
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        waitFor { text(R.id.btnPlay) == "暂停" }
        assertEquals(list[0].name, text(R.id.tvName))
        assertEquals(list[0].author, text(R.id.tvAuthor))
        assertEquals("1:00", text(R.id.tvDuration))
        // Advancing the main looper's clock by five seconds advances the shadow player's position,
        // which the screen shows as "0:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("0:05", text(R.id.tvCurrent))

        activity.findViewById<TextView>(R.id.btnNext).performClick()
        waitFor { text(R.id.tvName) == list[1].name && text(R.id.btnPlay) == "暂停" }
        // The next item starts from the beginning, so the position label shows "0:00" again.
        assertEquals("0:00", text(R.id.tvCurrent))
        // Pause
        activity.findViewById<TextView>(R.id.btnPlay).performClick()
        waitFor { text(R.id.btnPlay) == "播放" }
    }
}
