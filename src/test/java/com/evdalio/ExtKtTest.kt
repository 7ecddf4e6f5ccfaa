/*
 * Checks how executeResponse picks its block by response code, including the 501 case that logs
 * the user out. Also checks that a login made offline ends in an HttpException. Events are counted
 * through the onEvent subscriber.
 */
package com.evdalio

import android.content.Context
import android.net.ConnectivityManager
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.login.LoginViewModel
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

class ExtKtTest : AppTest() {

    private val events = mutableListOf<Any>()

    @Subscribe
    fun onEvent(event: RefreshEvent) {
        events.add(event)
    }

    /**
     * Returns the names of the blocks that ran, so "success" also proves the error block did not
     * run, which would give "successerror".
     */
    private fun run(code: Int): String = runBlocking {
        var ran = ""
        executeResponse(SjgjResponse(code, "msg", ""), { ran += "success" }, { ran += "error" })
        ran
    }

    @Test
    fun appStartsAndCodesPickTheirBlock() {
        val context = app
        assertEquals(context, App.CONTEXT)
        val user = User("", 0, "", "nick", "token", "0", 0, "13800000000", address = "")
        App.CURRENT_USER = user
        context.putSpValue("user", user)
        // Registered only after setup, so only events from the run calls are counted.
        EventBus.getDefault().register(this)

        assertEquals("success", run(0))
        assertEquals("error", run(1))
        assertEquals(user, App.CURRENT_USER)
        // Codes 0 and 1 leave the user in place and post no RefreshEvent.
        assertTrue(events.isEmpty())

        // 501: the login expired
        assertEquals("error", run(501))
        assertNull(App.CURRENT_USER)
        // The stored user is removed too, so getSpValue falls back to its null default.
        assertNull(context.getSpValue<User?>("user", null))
        assertEquals(1, events.size)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun aFailedCallEndsInException() {
        val context = app
        // Offline the client asks the cache only, which has nothing: a 504
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        val model = LoginViewModel()
        model.login("13800000000", "12345678")
        // The reply comes on another thread, so the main looper is idled until the exception is
        // posted.
        waitFor { model.mException.value != null }
        assertTrue(model.mException.value is HttpException)
        assertNull(model.loginUser.value)
    }
}
