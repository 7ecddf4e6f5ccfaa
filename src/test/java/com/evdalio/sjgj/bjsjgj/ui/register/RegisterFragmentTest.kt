/*
 * Checks the register page, the second page of LoginAndRegsiterActivity's ViewPager, against the
 * test server. The tests read the server's captchas map (code values) and sms map (keyed by mobile
 * number) directly, so they can type codes that match. The first test refreshes the picture,
 * requests an SMS code, waits out the 60-second countdown and registers. The second holds the
 * server's lock to check input before any picture arrives, walks through the local input checks
 * and then gets server-side rejections for a wrong picture code and a wrong SMS code.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sjgj.server.SjgjServer
import java.util.concurrent.TimeUnit

class RegisterFragmentTest : AppTest() {

    private lateinit var screen: LoginAndRegsiterActivity
    private lateinit var page: View
    private val captchas get() = SjgjServer.store.captchas

    /**
     * Null until a bitmap has been loaded into the picture view.
     */
    private fun image() = (page.findViewById<ImageView>(R.id.ivValidateCode).drawable as? BitmapDrawable)?.bitmap

    /**
     * Sets each (view id, text) pair on the register page.
     */
    private fun fill(vararg fields: Pair<Int, String>) = fields.forEach { page.findViewById<EditText>(it.first).setText(it.second) }

    private fun click(id: Int) = page.findViewById<View>(id).performClick()

    private fun open() {
        screen = Robolectric.buildActivity(LoginAndRegsiterActivity::class.java).setup().get()
        // Item 1 of the pager is the register page; its fragment is found among the activity's
        // fragments.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        page = screen.supportFragmentManager.fragments.first { it is RegisterFragment }.requireView()
    }

    /**
     * Ready when exactly one picture has been issued and its bitmap is showing.
     */
    private fun pictureShows() = waitFor { captchas.size == 1 && image() != null }

    @Test
    fun registeringWithTheSmsCodeStoresTheUserAndOpensTheProfile() {
        open()
        pictureShows()
        // Tapping the picture brings a new one, whose code is the one that counts
        val first = captchas.keys.toSet()
        val firstImage = image()
        click(R.id.ivValidateCode)
        // The bitmap is compared by identity, so the wait ends only when a new image has been set.
        waitFor { captchas.size == 2 && image() !== firstImage }
        fill(R.id.etPhone to "13900000009", R.id.etImgValidateCode to captchas.filterKeys { it !in first }.values.single())
        click(R.id.tvGetCode)
        val getCode = page.findViewById<TextView>(R.id.tvGetCode)
        // Ready once the server holds an SMS code for this number and the button has been disabled
        // for the countdown.
        waitFor { "13900000009" in SjgjServer.store.sms && !getCode.isEnabled }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        assertEquals("60s", getCode.text.toString())
        // After 60 seconds of main-looper time the countdown is over and the button is enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS)
        assertTrue(getCode.isEnabled)

        // The SMS code is read from the server's store.
        fill(R.id.etValidateCode to SjgjServer.store.sms["13900000009"]!!, R.id.etPassword to "abcd1234",
            R.id.etConfirmPasswrod to "abcd1234")
        click(R.id.confirmBtn)
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the start that peekNextStartedActivity only looked at.
        assertEquals(ProfileActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("13900000009", App.CURRENT_USER!!.mobile)
        assertEquals("13900000009", app.getSpValue<User?>("user", null)!!.mobile)
    }

    @Test
    fun registerInputIsCheckedAndWrongCodesShowTheServersMessage() {
        // Before the picture has arrived (the server answers nobody while its lock is held)
        synchronized(SjgjServer) {
            open()
            fill(R.id.etPhone to "13900000009", R.id.etImgValidateCode to "1234")
            click(R.id.tvGetCode)
            assertEquals("请获取图形验证码", ShadowToast.getTextOfLatestToast())
        }
        pictureShows()
        val code = captchas.values.single()
        // Each row fills all five fields with one bad value, so each message shows the check made
        // for that field. "1390000000" has only 10 digits and "abcd123" only 7 characters.
        for ((fields, msg) in listOf(
                listOf("", code, "123456", "abcd1234", "abcd1234") to "请输入手机号",
                listOf("1390000000", code, "123456", "abcd1234", "abcd1234") to "请输入正确的手机号码",
                listOf("13900000009", "", "123456", "abcd1234", "abcd1234") to "请输入图形验证码",
                listOf("13900000009", code, "", "abcd1234", "abcd1234") to "请输入验证码",
                listOf("13900000009", code, "123456", "abcd123", "abcd123") to "密码长度至少8位",
                listOf("13900000009", code, "123456", "abcd1234", "abcd1235") to "两次输入密码不一致")) {
            fill(*listOf(R.id.etPhone, R.id.etImgValidateCode, R.id.etValidateCode, R.id.etPassword,
                R.id.etConfirmPasswrod).zip(fields).toTypedArray())
            click(R.id.confirmBtn)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        // No loading dialog means no request was sent for any of these rows.
        assertNull(screen.loadingDialog) // nothing was sent

        // A wrong picture code: the server's message, the countdown and a new picture
        fill(R.id.etImgValidateCode to (if (code == "0000") "1111" else "0000"))
        click(R.id.tvGetCode)
        // After the wrong code the server has issued a second picture, making two.
        waitFor { captchas.size == 2 }
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast())
        // The countdown starts even though the server refused.
        assertFalse(page.findViewById<View>(R.id.tvGetCode).isEnabled)
        // No SMS was stored.
        assertTrue(SjgjServer.store.sms.isEmpty())

        // A wrong SMS code
        fill(R.id.etImgValidateCode to code, R.id.etConfirmPasswrod to "abcd1234")
        click(R.id.confirmBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        // Nothing was started and no user was stored.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertNull(App.CURRENT_USER)
    }
}
