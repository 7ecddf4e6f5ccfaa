/*
 * Covers the forgotten-password reset in ForgetPwdActivity. Before each test, the screen loads its
 * picture captcha, and the test types the phone number with the server's only issued captcha. It
 * then asks for an SMS code and waits until the server has recorded that code and the send button
 * is disabled. The tests read that code back through sms, then either complete the reset and log
 * in with the new password, or check each refusal.
 */
package com.evdalio.sjgj.bjsjgj.ui.forgetpwd

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import sjgj.server.SjgjServer

class ForgetPwdActivityTest : AppTest() {

    private lateinit var screen: ForgetPwdActivity
    /**
     * Reads the server's phone-to-code map on each access, so it reflects codes sent after setup.
     */
    private val sms get() = SjgjServer.store.sms

    private fun fill(vararg fields: Pair<Int, String>) = fields.forEach { screen.findViewById<EditText>(it.first).setText(it.second) }

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    /** The screen with its picture, and the SMS code asked for 13800000003. */
    @Before
    fun askForTheSmsCode() {
        screen = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        // The captcha text can be typed only once its bitmap has loaded. single() relies on
        // exactly one captcha having been issued.
        waitFor { (screen.findViewById<ImageView>(R.id.ivValidateCode).drawable as? BitmapDrawable)?.bitmap != null }
        fill(R.id.etPhone to "13800000003", R.id.etImgValidateCode to SjgjServer.store.captchas.values.single())
        click(R.id.tvGetCaptcha)
        waitFor { "13800000003" in sms && !screen.findViewById<View>(R.id.tvGetCaptcha).isEnabled }
    }

    @Test
    fun resettingThePasswordLetsTheUserLogInWithTheNewOne() {
        // Correct code and two matching new passwords.
        fill(R.id.etValidateCode to sms["13800000003"]!!, R.id.etPassword to "abcd4321", R.id.etConfirmPasswrod to "abcd4321")
        click(R.id.confirmBtn)
        waitFor { screen.isFinishing }
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast())

        // Logging in with the new password sets App.CURRENT_USER, which proves the server stored
        // it.
        val login = Robolectric.buildActivity(LoginAndRegsiterActivity::class.java).setup().get()
        val page = login.supportFragmentManager.fragments.first { it is LoginFragment }.requireView()
        page.findViewById<EditText>(R.id.etPhone).setText("13800000003")
        page.findViewById<EditText>(R.id.etPassword).setText("abcd4321")
        page.findViewById<View>(R.id.loginBtn).performClick()
        waitFor { login.isFinishing }
        assertEquals("13800000003", App.CURRENT_USER!!.mobile)
    }

    @Test
    fun resetInputIsCheckedAndAWrongCodeShowsTheServersMessage() {
        val code = sms["13800000003"]!!
        // The mismatch is caught first, while the phone number is still filled in.
        fill(R.id.etValidateCode to code, R.id.etPassword to "abcd4321", R.id.etConfirmPasswrod to "abcd4322")
        click(R.id.confirmBtn)
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast())
        // An empty phone number is refused before any request, so the loading dialog never shows.
        fill(R.id.etPhone to "", R.id.etConfirmPasswrod to "abcd4321")
        click(R.id.confirmBtn)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.loadingDialog!!.isShowing)

        // Picks whichever of two codes differs from the real one, so the server must refuse it.
        fill(R.id.etPhone to "13800000003", R.id.etValidateCode to if (code == "000000") "111111" else "000000")
        click(R.id.confirmBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        assertFalse(screen.isFinishing)
        // No login took place along the refused path.
        assertNull(App.CURRENT_USER)
    }
}
