/*
 * Checks what MainActivity does once it is set up against SjgjServer. It uploads the terminal,
 * checks the version and offers the update download, and refreshes the stored user. It also checks
 * the double-back exit. main() turns the consent dialog off before building the activity. The
 * dialog helpers walk the SweetAlertDialog's view tree with views(), so expected lists follow
 * layout order. seedVersion reloads the server with an edited "version" entry before main() runs,
 * and tests read SjgjServer.store to see what the app sent.
 */
package com.evdalio.sjgj.bjsjgj.ui

import android.os.Build
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.download.UpdateManager
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.sweetAlert.SweetAlertDialog
import com.evdalio.sjgj.bjsjgj.ui.bookRegistration.BookRegistrationActivity
import com.torlavo.SJEDUCATION.ui.mine.MineFrag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import sjgj.server.SjgjServer
import java.io.File

/**
 * MainActivity's start-up calls (terminal info, version check and update, the user info) and
 * the exit by back.
 */
class MainActivityTest : AppTest() {


    private fun main(): MainActivity {
        app.putSpValue("isShowDialog", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The version check answers asynchronously, so this waits until the newest dialog is a
     * SweetAlertDialog before casting it.
     */
    private fun updateDialog(): SweetAlertDialog {
        waitFor { ShadowDialog.getLatestDialog() is SweetAlertDialog }
        return ShadowDialog.getLatestDialog() as SweetAlertDialog
    }

    /**
     * Only shown TextViews count, so a hidden button drops out of the list.
     */
    private fun texts(dialog: SweetAlertDialog) =
        views(dialog.window!!.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Throws NoSuchElementException if no Button has that text.
     */
    private fun button(dialog: SweetAlertDialog, text: String) =
        views(dialog.window!!.decorView).first { it is Button && it.text.toString() == text }

    /** The server seeded again from its data file with its version changed by [edit]. */
    private fun seedVersion(edit: JsonObject.() -> Unit) {
        // The file path is relative to the working directory. The property must be set before
        // SjgjServer.reset(), and it is cleared straight after, so only this reload reads the
        // edited file.
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        data.getAsJsonObject("version").edit()
        val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        System.setProperty("sjgj.serverData", file.path)
        SjgjServer.reset()
        System.clearProperty("sjgj.serverData")
    }

    @Test
    fun startUploadsTheTerminalAndChecksTheVersion() {
        main()
        // The terminal is uploaded exactly once. Its fields are compared in a fixed order:
        // platform "android", brand, model, OS release and app version "1.0.0".
        waitFor { SjgjServer.store.terminals.isNotEmpty() }
        val terminal = SjgjServer.store.terminals.single()
        assertEquals(listOf("android", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "1.0.0"),
            listOf("platform", "brand", "model", "os", "version").map { terminal.get(it).asString })
        assertTrue(updateDialog().isShowing)
    }

    @Test
    fun updatingDownloadsTheApkAndInstallsNoForeignOne() {
        // Mounted external storage lets the update be downloaded into getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        main()
        val dialog = updateDialog()
        // In layout order: the title with the new version, the release notes, the later button,
        // then the update-now button.
        assertEquals(listOf("发现新版本 1.1", "1. 修复已知问题\n2. 优化学习体验", "稍后更新", "立即更新"), texts(dialog))
        button(dialog, "立即更新").performClick()
        assertFalse(dialog.isShowing)
        // The download in its progress dialog. The stand-in's file is no APK signed as this app (nor
        // can Robolectric read an APK's signatures): deleted, not offered for install
        val download = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertTrue(download.isShowing)
        assertEquals(listOf("loading"), texts(download))
        waitFor { !download.isShowing }
        // The bar reaches 100 before the dialog closes. Afterwards the download folder is empty
        // and no install activity is started.
        assertEquals(100, download.progressBar!!.progress)
        val dir = app.getExternalFilesDir(UpdateManager.SJGJAPK)!!
        assertEquals(0, dir.list()!!.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aForcedUpdateCannotBePutOffAndTheNewestVersionAsksNothing() {
        // An updatetype of 1 hides the later button, so only three texts are shown.
        seedVersion { addProperty("updatetype", 1) }
        main()
        assertEquals(listOf("发现新版本 1.1", "1. 修复已知问题\n2. 优化学习体验", "立即更新"), texts(updateDialog()))
        // Clears the recorded dialogs so the next check sees only the second start.
        ShadowDialog.reset()
        // With the server's appversion at "1", the installed 1.0.0 gets no update dialog.
        seedVersion { addProperty("appversion", "1") }
        main()
        waitFor { SjgjServer.store.terminals.isNotEmpty() }
        // Waiting for the upload and then a further second gives any dialog time to appear before
        // the check that none did.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aLoggedInUserIsFetchedKeepingTheTokenAndTheTabsRefresh() {
        // The stored copy's nickname differs from the server's, so a shown "新同学" can only come
        // from the fetch.
        val user = login("13800000003")
        user.nickname = "旧昵称"
        app.putSpValue("user", user)
        val main = main()
        val mine = main.supportFragmentManager.fragments.first { it is MineFrag }
        val nickname = mine.requireView().findViewById<TextView>(R.id.tvNickname)
        assertFalse(nickname.text.toString() == "新同学")
        // Advances 500 ms, then waits until the Mine tab shows the fetched nickname.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitFor { nickname.text.toString() == "新同学" }
        // The stored user takes the nickname from the server but keeps the token from the local
        // copy.
        val stored = app.getSpValue<User?>("user", null)!!
        assertEquals("新同学", stored.nickname)
        assertEquals(user.token, stored.token)
    }

    @Test
    fun backTwiceWithinTwoSecondsClosesEverything() {
        val main = main()
        // A second activity is open to check that the exit finishes every activity, not only the
        // main screen.
        val other = Robolectric.buildActivity(BookRegistrationActivity::class.java).setup().get()
        val key = { code: Int -> main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) }
        // The menu key is consumed and shows no toast.
        assertTrue(key(KeyEvent.KEYCODE_MENU))
        assertEquals(0, ShadowToast.shownToastCount())
        key(KeyEvent.KEYCODE_BACK)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // Too late: asked again
        Thread.sleep(2100)
        // After 2.1 s the earlier press no longer counts, so this press prompts again and nothing
        // finishes.
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing || other.isFinishing)
        // A press within two seconds of the last prompt shows no new toast and finishes both
        // activities.
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(main.isFinishing && other.isFinishing)
    }
}
