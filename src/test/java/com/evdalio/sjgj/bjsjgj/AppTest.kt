package com.evdalio.sjgj.bjsjgj

import android.os.Looper
import com.tellevel.androidutilktx.ext.Md5Utils
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sjgj.server.SjgjServer

/**
 * The app under Robolectric against the server stand-in in this JVM, seeded afresh for each test,
 * with nobody logged in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() {
        SjgjService.BASE_URL = SjgjServer.start()
        SjgjServer.reset()
        App.CURRENT_USER = null
    }

    /**
     * Robolectric leaves the test's activities alive: their fragments must not hear the next test's
     * events.
     */
    @After
    fun dropSubscribers() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Replies arrive on OkHttp's threads: idles the main looper until done holds, at most 10 s.
     */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", done())
    }

    /**
     * A seeded user logged in and stored as LoginFragment leaves it (password 12345678).
     */
    fun login(mobile: String = "13800000001"): User {
        val user = runBlocking { LoginRepository().login(mobile, Md5Utils.doubleMd5Encrypt("12345678")) }.data
        app.putSpValue("user", user)
        App.CURRENT_USER = user
        return user
    }
}
