/*
 * Checks the study-plan flow. A user logged in through `login` opens MainActivity; the test climbs
 * from the plan title to the nearest ancestor with a click listener and clicks it, then builds
 * MyReactActivity from the intent that started. The delegate's initial properties must carry the
 * service's base URL and the user's token. Calling the NavManager module's plan-finished method
 * must update the home title and set `ifplan` in memory and in the stored user, and its pop method
 * must finish the activity.
 */
package com.evdalio.sjgj.bjsjgj.ui.react

import android.view.View
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The study-plan screen: React Native's JS is not here, so the test calls the native module as the
 * JS side would, on a thread of its own.
 */
class MyReactActivityTest : AppTest() {

    /**
     * `join` blocks until the call returns, so the module's work has been handed off before the
     * test starts waiting.
     */
    private fun js(call: () -> Unit) = Thread(call).apply { start() }.join()

    @Test
    fun makesAPlanThenTheHomeHeaderShowsIt() {
        val user = login("13800000003")
        app.putSpValue("isShowDialog", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = { main.findViewById<TextView>(R.id.tvPlanTitle) }
        waitFor { title() != null }
        var header: View = title()
        // Climbs one parent at a time; it would fail with a cast error if it reached the window's
        // non-View root without finding a listener.
        while (!header.hasOnClickListeners()) header = header.parent as View
        header.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyReactActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(MyReactActivity::class.java, intent).setup().get()
        val delegate = activity.reactActivityDelegate
        assertEquals(SjgjService.BASE_URL to user.token, delegate.initialProperties!!.getString("baseUrl") to delegate.initialProperties!!.getString("Token"))
        // The module is looked up by the name the JS side uses and cast to its native class.
        val nav = delegate.nativeModules.first { it.getName() == "NavManager" } as RNToastModule
        js { nav.user_finsh_studyplan(true) }
        waitFor { title().text.toString() == "我的学习计划" }
        // The plan flag is set on the in-memory user and on the one stored in preferences alike.
        assertTrue(App.CURRENT_USER!!.ifplan)
        assertTrue(app.getSpValue<User?>("user", null)!!.ifplan)
        js { nav.pop_animation(true) }
        waitFor { activity.isFinishing }
    }
}
