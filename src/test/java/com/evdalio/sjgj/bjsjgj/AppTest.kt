package com.evdalio.sjgj.bjsjgj

import android.app.Activity
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.tellevel.androidutilktx.core.lifecycle.KtxManager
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
     * Robolectric leaves the test's activities alive: their view models' calls are cancelled, so
     * that no late reply lands in the next test, and their EventBus subscribers dropped. FileProvider
     * forgets the storage roots it cached from this test's files.
     */
    @After
    fun forgetTheTest() {
        @Suppress("UNCHECKED_CAST")
        (KtxManager::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(KtxManager) as List<Activity>)
            .filterIsInstance<FragmentActivity>().forEach {
                clearViewModels(it.supportFragmentManager)
                it.viewModelStore.clear()
            }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun clearViewModels(manager: FragmentManager) {
        manager.fragments.forEach {
            clearViewModels(it.childFragmentManager)
            it.viewModelStore.clear()
        }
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
