/*
 * Exercises SettingActivity: the version and cache-size labels, clearing the cache behind a
 * confirmation dialog, the three links it opens in BrowserNormalActivity, and the logout and
 * account-cancellation paths. The last two paths start from MainActivity's mine tab so that the
 * tab's view can be checked after the settings close. confirm presses the positive button of the
 * latest dialog and drains the main looper. assertLoggedOut checks the in-memory user, the stored
 * user and the tab's nickname together.
 */
package com.evdalio.sjgj.bjsjgj.ui.setting

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.LoginRepository
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.tellevel.androidutilktx.ext.Md5Utils
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.torlavo.SJEDUCATION.ui.mine.MineFrag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingActivityTest : AppTest() {

    private fun confirm() {
        // Only the latest AlertDialog is pressed, so each call must come right after the click
        // that shows the dialog it is meant for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The settings opened from the mine tab of a logged-in user; returns the tab's view and the settings. */
    private fun settingsFromTheMineTab(mobile: String): Pair<View, SettingActivity> {
        login(mobile)
        app.putSpValue("isShowDialog", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_mine).performClick()
        // The fragment is found by type among those attached, so the mine tab must have been
        // selected first; requireView throws if the fragment's view does not exist yet.
        val mine = main.supportFragmentManager.fragments.first { it is MineFrag }.requireView()
        mine.findViewById<View>(R.id.ll_systemset).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component?.className)
        // The intent captured from the tab is reused to build SettingActivity, so the screen opens
        // with whatever extras the tab put in.
        return mine to Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun assertLoggedOut(mine: View) {
        assertNull(App.CURRENT_USER)
        assertNull(app.getSpValue<User?>("user", null))
        assertEquals("请登录", mine.findViewById<TextView>(R.id.tvNickname).text.toString())
    }

    @Test
    fun showsTheVersionClearsTheCacheAndOpensThePages() {
        // The cache then holds 300 × 1024 = 307200 bytes, about 0.29 MiB, which the label shows as
        // 0.3M; after clearing, the file itself must be gone and not just the label reset.
        val cached = File(app.cacheDir, "page.bin").apply { writeBytes(ByteArray(300 * 1024)) }
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val data = activity.findViewById<TextView>(R.id.tvData)
        assertEquals("V1.0.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("0.3M", data.text.toString())
        activity.findViewById<View>(R.id.ll_clearcache).performClick()
        confirm()
        assertEquals("0.0M", data.text.toString())
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())
        // Each row must start exactly one activity, since nextStartedActivity hands out intents in
        // order and a stray one would shift every later check.
        for ((id, url) in listOf(R.id.tv_integrationRules to Constants.integral_rule, R.id.tv_about_us to Constants.about_us,
                R.id.ll_pirvate_policy to Constants.private_policy)) {
            activity.findViewById<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(BrowserNormalActivity::class.java.name, started.component?.className)
            assertEquals(url, started.getStringExtra("url"))
        }
    }

    @Test
    fun cancelsTheAccountOnTheServer() {
        val (mine, activity) = settingsFromTheMineTab("13800000003")
        activity.findViewById<View>(R.id.ll_cancelaccount).performClick()
        assertEquals("重要提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        confirm()
        // Here isFinishing is waited for, not checked at once as in logsOut, because the screen
        // closes only after the cancellation's reply.
        waitFor { activity.isFinishing }
        assertLoggedOut(mine)
        // The repository is called directly to check the server side: logging in with the same
        // number afterwards must return a nonzero code. The password goes through
        // Md5Utils.doubleMd5Encrypt before the call.
        val again = runBlocking { LoginRepository().login("13800000003", Md5Utils.doubleMd5Encrypt("12345678")) }
        assertNotEquals(0, again.code)
    }

    @Test
    fun logsOut() {
        val (mine, activity) = settingsFromTheMineTab("13800000001")
        activity.findViewById<View>(R.id.btnLogout).performClick()
        confirm()
        // Logging out needs no wait: the screen is already finishing once confirm has drained the
        // looper.
        assertTrue(activity.isFinishing)
        assertLoggedOut(mine)
    }
}
