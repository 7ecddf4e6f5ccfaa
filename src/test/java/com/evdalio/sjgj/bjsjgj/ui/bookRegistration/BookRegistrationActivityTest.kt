/*
 * Binds a book through BookRegistrationActivity and checks that it then appears in the Mine tab's
 * book list. It also checks the field checks and the server's refusal of a wrong password.
 * submit() fills the serial, card and password fields and then taps tvSubmit. The bind test keeps
 * one MainActivity controller alive and moves it through pause, stop, restart and resume, so the
 * same list view can be watched before and after binding.
 */
package com.evdalio.sjgj.bjsjgj.ui.bookRegistration

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.torlavo.SJEDUCATION.ui.mine.MineFrag
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.MineBookAdapter
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Registering (binding) a book by its serial number, card number and password.
 */
class BookRegistrationActivityTest : AppTest() {

    private fun submit(activity: Activity, serial: String, card: String, password: String) {
        for ((id, text) in listOf(R.id.etSerialNumber to serial, R.id.etCardid to card, R.id.etPassword to password)) {
            activity.findViewById<EditText>(id).setText(text)
        }
        activity.findViewById<View>(R.id.tvSubmit).performClick()
    }

    @Test
    fun aBoundBookIsListedInTheMineTab() {
        // Binding needs a logged-in user. The consent dialog is turned off so the main screen
        // opens straight to its tabs.
        login("13800000003")
        app.putSpValue("isShowDialog", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.rb_mine).performClick()
        val mine = controller.get().supportFragmentManager.fragments.first { it is MineFrag }.requireView()
        val books = mine.findViewById<RecyclerView>(R.id.bookRecycleView)
        // The book list stays hidden while the user owns no books.
        assertEquals(View.GONE, books.visibility)

        // The main screen is stopped while registration runs, as in real navigation. The later
        // restart and resume bring the list refresh that the test waits for.
        controller.pause().stop()
        val registration = Robolectric.buildActivity(BookRegistrationActivity::class.java).setup().get()
        submit(registration, "B2-0001", "C2001", "654321")
        waitFor { registration.isFinishing }
        assertEquals("图书绑定成功", ShadowToast.getTextOfLatestToast())

        controller.restart().resume()
        waitFor { books.visibility == View.VISIBLE }
        // After the refresh the list holds exactly the one bound book, identified by its name.
        assertEquals(listOf("考研英语阅读理解"), (books.adapter as MineBookAdapter).data.map { it.name })
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        login("13800000003")
        val registration = Robolectric.buildActivity(BookRegistrationActivity::class.java).setup().get()
        // Each empty field is refused locally with its own toast, checked in field order.
        submit(registration, "", "C2001", "654321")
        assertEquals("图书序列号不能为空", ShadowToast.getTextOfLatestToast())
        submit(registration, "B2-0001", "", "654321")
        assertEquals("图书卡号不能为空", ShadowToast.getTextOfLatestToast())
        submit(registration, "B2-0001", "C2001", "")
        assertEquals("图书密码不能为空", ShadowToast.getTextOfLatestToast())
        // A wrong password reaches the server, whose refusal is shown as a toast while the screen
        // stays open.
        submit(registration, "B2-0001", "C2001", "123456")
        waitFor { ShadowToast.getTextOfLatestToast() == "图书密码错误" }
        assertFalse(registration.isFinishing)
    }
}
