/*
 * Drives ScanActivity under Robolectric in two tests. The first grants the camera, feeds codes
 * straight into the CameraPreview's onDecoded and checks which activity each code starts. The
 * second leaves the permission ungranted and answers the request with a denial. The scanned lambda
 * is the shared path for a code: decode it, wait until a start is queued, then take that intent
 * off the queue so the next scan starts from an empty one. The lifecycle steps must run in order:
 * the paused and stopped screen must start nothing, and a code is expected to open a screen again
 * only after restart, start and resume.
 */
package com.evdalio.sjgj.bjsjgj.ui.scan

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.View
import cn.bertsir.zbar.CameraPreview
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.bookRegistration.BookRegistrationActivity
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PlayingActivity
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sjgj.server.SjgjServer

/**
 * The QR scanner: the camera permission, a scanned code looked up on the server and what it opens.
 */
class ScanActivityTest : AppTest() {

    @Test
    fun aScannedCodeOpensItsBookItsAudioOrTheRegistration() {
        // The permission is granted before setup, so the activity already holds it when it is
        // created; the refusal test leaves it out.
        shadowOf(app).grantPermissions(CAMERA)
        val screen = Robolectric.buildActivity(ScanActivity::class.java).setup()
        val scan = screen.get()
        val camera = scan.findViewById<CameraPreview>(R.id.cp)
        // peekNextStartedActivity leaves the intent queued, so the wait can test for it without
        // using it up; nextStartedActivity then removes it, which keeps each scan's result apart
        // from the next.
        val scanned = { code: String ->
            camera.onDecoded(code)
            waitFor { shadowOf(scan).peekNextStartedActivity() != null }
            shadowOf(scan).nextStartedActivity
        }
        // A book: its page
        val book = scanned("SJGJ-BOOK-1")
        assertEquals(BrowserNormalActivity::class.java.name, book.component?.className)
        // The number at the end of the book code becomes the last path segment of the bookpoint
        // page under SjgjServer.store.base.
        assertEquals(SjgjServer.store.base + "web/#/mine/bookpoint/1", book.getStringExtra(BrowserNormalActivity.URL))
        // An audio item: its detail, then the player
        val audio = scanned("SJGJ-AUDIO-1")
        assertEquals("音频", ShadowToast.getTextOfLatestToast())
        assertEquals(PrePlayingActivity::class.java.name, audio.component?.className)
        // Pairing the two extras lets one assertion check listenId and free together.
        assertEquals("1" to "1", audio.getStringExtra("listenId") to audio.getStringExtra("free"))
        val pre = Robolectric.buildActivity(PrePlayingActivity::class.java, audio).setup().get()
        // The player intent is read only once PrePlayingActivity is finishing, so its start has
        // been queued by then.
        waitFor { pre.isFinishing }
        val play = shadowOf(pre).nextStartedActivity
        assertEquals(PlayingActivity::class.java.name, play.component?.className)
        assertEquals(listOf("Unit 1 词汇音频"), play.getParcelableArrayListExtra<PlayEntity>("list")!!.map { it.name })
        // Away, the screen lets the camera go; back, it scans again
        screen.pause().stop()
        camera.onDecoded("SJGJ-BOOK-1")
        // Draining the main looper runs anything the decode posted, so an empty queue afterwards
        // shows that the stopped screen ignored the code, and not just that it had not got to it
        // yet.
        shadowOf(scan.mainLooper).idle()
        assertEquals(null, shadowOf(scan).peekNextStartedActivity())
        screen.restart().start().resume()
        // Unknown: the registration
        assertEquals(BookRegistrationActivity::class.java.name, scanned("UNKNOWN-1").component?.className)
        // The scanner stays open behind the registration, so the manual registration button below
        // can still be clicked.
        assertFalse(scan.isFinishing)
        // Registering by hand
        scan.findViewById<View>(R.id.tvRegBook).performClick()
        assertEquals(BookRegistrationActivity::class.java.name, shadowOf(scan).nextStartedActivity.component?.className)
    }

    @Test
    fun aRefusedCameraClosesTheScanner() {
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        assertEquals(listOf(CAMERA), shadowOf(scan).lastRequestedPermission.requestedPermissions.toList())
        // Refused once: the system would give a reason the next time
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // Robolectric's permission request is a started activity whose result carries the names
        // and grant results under these two extra keys; sending a denial back through
        // receiveResult plays the user refusing.
        val extra = "android.content.pm.extra.REQUEST_PERMISSIONS_"
        shadowOf(scan).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putExtra(extra + "NAMES", arrayOf(CAMERA)).putExtra(extra + "RESULTS", intArrayOf(PERMISSION_DENIED)))
        shadowOf(scan.mainLooper).idle()
        assertTrue(scan.isFinishing)
    }
}
