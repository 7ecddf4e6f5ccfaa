/*
 * Exercises the login page of LoginAndRegsiterActivity and how MainActivity reacts to a login.
 * `logIn` fills in the LoginFragment's phone and password fields and presses the login button;
 * `main` builds MainActivity with the dialog preference off. Bad input is rejected locally with a
 * toast and no loading dialog. The server's answer decides between storing the user and closing
 * the screen, showing the server's message, or sending the user to ForgetPwdActivity.
 * `startedAfterLogin` covers login-gated actions: a tap first opens the login screen, and the
 * action's own screen starts only when MainActivity is paused and resumed after a successful
 * login.
 */
package com.evdalio.sjgj.bjsjgj.ui.login

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.forgetpwd.ForgetPwdActivity
import com.evdalio.sjgj.bjsjgj.ui.userinfo.UserInfoActivity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Logging in, the old-user redirect, and MainActivity running a login-gated action after login.
 */
class LoginFragmentTest : AppTest() {

    private fun loginScreen() = Robolectric.buildActivity(LoginAndRegsiterActivity::class.java).setup().get()

    /**
     * An extension function, so it works on any login screen instance; the default password is the
     * one the stub accepts for these accounts.
     */
    private fun LoginAndRegsiterActivity.logIn(phone: String, pwd: String = "12345678") {
        val page = supportFragmentManager.fragments.first { it is LoginFragment }.requireView()
        page.findViewById<EditText>(R.id.etPhone).setText(phone)
        page.findViewById<EditText>(R.id.etPassword).setText(pwd)
        page.findViewById<View>(R.id.loginBtn).performClick()
    }

    private fun main(): ActivityController<MainActivity> {
        app.putSpValue("isShowDialog", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun loggingInStoresTheUserClosesTheScreenAndTheMineTabShowsTheNickname() {
        val main = main().get()
        main.findViewById<View>(R.id.rb_mine).performClick()
        val nickname = main.findViewById<TextView>(R.id.tvNickname)
        // While logged out, the mine tab shows the please-login text in place of a nickname.
        assertEquals(main.getString(R.string.please_login), nickname.text.toString())

        val screen = loginScreen()
        screen.logIn("13800000001")
        waitFor { screen.isFinishing }
        // The user is kept both in memory and in the shared preferences.
        assertEquals("13800000001", App.CURRENT_USER!!.mobile)
        assertEquals("13800000001", app.getSpValue<User?>("user", null)!!.mobile)
        // The RefreshEvent reached the mine tab
        assertEquals("学霸小明", nickname.text.toString())
    }

    @Test
    fun loginInputIsCheckedAndAWrongPasswordShowsTheServersMessage() {
        val screen = loginScreen()
        // Each triple is (phone, password, expected toast): an empty phone, ten digits, eleven
        // characters with a letter, and an empty password.
        for ((phone, pwd, msg) in listOf(Triple("", "12345678", "请输入手机号码"),
                Triple("1380000000", "12345678", "请输入正确的手机号码"),
                Triple("1380000000x", "12345678", "请输入正确的手机号码"),
                Triple("13800000001", "", "请输入密码"))) {
            screen.logIn(phone, pwd)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        // The loading dialog is created only when a request is sent, so null here proves that none
        // of the bad inputs reached the server.
        assertNull(screen.loadingDialog) // nothing was sent
        screen.logIn("13800000001", "87654321")
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // After the server's error the dialog is hidden, and the screen stays open for another
        // try.
        assertFalse(screen.loadingDialog!!.isShowing)
        assertFalse(screen.isFinishing)
        assertNull(App.CURRENT_USER)
    }

    @Test
    fun anOldUserIsSentToResetThePasswordWithThePhoneLocked() {
        val screen = loginScreen()
        screen.logIn("13800000002")
        // `peek` leaves the intent in the queue for the `nextStartedActivity` read just below.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(ForgetPwdActivity::class.java.name, intent.component!!.className)
        assertFalse(screen.isFinishing)
        assertNull(App.CURRENT_USER)
        val phone = Robolectric.buildActivity(ForgetPwdActivity::class.java, intent).setup().get()
            .findViewById<EditText>(R.id.etPhone)
        assertEquals("13800000002", phone.text.toString())
        // A phone field that cannot take focus is how the number stays locked.
        assertFalse(phone.isFocusable)
    }

    /**
     * Pops the started intent, expecting the login screen. It logs in on a fresh login screen if
     * [phone] is given, then pauses and resumes MainActivity so any pending action runs, and
     * returns the class name of whatever that started, or null.
     */
    private fun ActivityController<MainActivity>.startedAfterLogin(phone: String?): String? {
        assertEquals(LoginAndRegsiterActivity::class.java.name, shadowOf(get()).nextStartedActivity.component!!.className)
        if (phone != null) loginScreen().run { logIn(phone); waitFor { isFinishing } }
        pause().resume()
        return shadowOf(get()).nextStartedActivity?.component?.className
    }

    @Test
    fun aCourseTappedLoggedOutOpensAfterLoginOnce() {
        val controller = main()
        val main = controller.get()
        val courses = { main.findViewById<RecyclerView>(R.id.courseRecycleView) }
        // The elvis binds tighter than `>`, so this reads as `(childCount ?: 0) > 0`, and a list
        // that is not yet laid out counts as empty.
        waitFor { courses()?.childCount ?: 0 > 0 }
        val row = courses().getChildAt(0)
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same moment, one pixel inside the first row's top-left corner,
        // make a tap that goes through the RecyclerView's own touch handling.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            courses().dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.left + 1f, row.top + 1f, 0))
        }
        assertEquals(CourseDetailActivity::class.java.name, controller.startedAfterLogin("13800000001"))
        // A second pause and resume starts nothing, so the pending action ran only once.
        controller.pause().resume()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun accountInfoOnTheMineTabOpensOnlyAfterALogin() {
        val controller = main()
        val main = controller.get()
        main.findViewById<View>(R.id.rb_mine).performClick()
        val info = main.findViewById<View>(R.id.ll_info)
        // Back from the login screen without logging in
        info.performClick()
        // Coming back without logging in starts nothing; the second tap then goes through a real
        // login.
        assertNull(controller.startedAfterLogin(null))
        info.performClick()
        assertEquals(UserInfoActivity::class.java.name, controller.startedAfterLogin("13800000001"))
    }
}
