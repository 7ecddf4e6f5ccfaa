/*
 * Drives the launch path under Robolectric: the splash screen's routing, the guide pager, the main
 * screen's tab sync and the privacy consent dialog. Two shared-preference flags carry state
 * between these screens. "isFirst" decides whether the splash opens the guide or the main screen,
 * and "isShowDialog" decides whether the main screen asks for privacy consent. Each test either
 * sets these flags first or reads them afterwards.
 */
package com.evdalio.sjgj.bjsjgj.ui

import android.content.DialogInterface
import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.guide.GuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Splash -> guide (first start) -> main with its tabs and the privacy consent.
 */
class LaunchTest : AppTest() {

    /**
     * Advances the main looper by one second so the splash's delayed routing runs. Robolectric's
     * nextStartedActivity removes the intent it returns, so each call reports only the start that
     * followed this splash.
     */
    private fun splashOpens(): String {
        val splash = Robolectric.buildActivity(SplashNormalActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun firstStartShowsTheGuideThenMainFromThenOn() {
        // The "isFirst" flag has not been written yet, so the splash sends the user to the guide.
        assertEquals(GuideActivity::class.java.name, splashOpens())
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.mViewPager)
        val exp = guide.findViewById<View>(R.id.tvExp)
        // The guide has four pages, and the enter view tvExp appears only on the last one (index
        // 3).
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 2
        assertEquals(View.GONE, exp.visibility)
        pager.currentItem = 3
        assertEquals(View.VISIBLE, exp.visibility)
        // Tapping it starts the main screen and writes "isFirst" as false. Because of that, the
        // second splash at the end of this test goes straight to the main screen.
        exp.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(false, app.getSpValue("isFirst", true))
        assertEquals(MainActivity::class.java.name, splashOpens())
    }

    @Test
    fun tabsFollowTheRadioButtonsAndTheSwipes() {
        // With the consent flag already off, no privacy dialog opens, and the test sees only the
        // tabs.
        app.putSpValue("isShowDialog", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.mViewPager)
        val radios = main.findViewById<RadioGroup>(R.id.radioGroup)
        // Radio buttons and pager pages map in both directions: rb_home_page is 0, rb_recite_words
        // is 1, rb_listenling_practice is 2 and rb_mine is 3.
        main.findViewById<View>(R.id.rb_mine).performClick()
        assertEquals(3, pager.currentItem)
        main.findViewById<View>(R.id.rb_recite_words).performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 2
        assertEquals(R.id.rb_listenling_practice, radios.checkedRadioButtonId)
        pager.currentItem = 0
        assertEquals(R.id.rb_home_page, radios.checkedRadioButtonId)
    }

    @Test
    fun agreeingToPrivacyAsksForPermissionsOnce() {
        // "isShowDialog" is left unset, so the first setup shows the consent dialog.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val link = dialog.findViewById<android.widget.TextView>(R.id.tvLink)
        assertTrue(link.text.contains("用户注册协议"))
        // Agreeing writes "isShowDialog" as false and requests permissions, CAMERA among them.
        // Idling the looper lets the posted work run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(false, app.getSpValue("isShowDialog", true))
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions
            .contains(android.Manifest.permission.CAMERA))
        // The reset clears the recorded dialogs. The null-tolerant check then passes whether the
        // second main screen shows no dialog at all or only a hidden one.
        ShadowAlertDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
    }

    @Test
    fun refusingPrivacyClosesTheApp() {
        // Refusing consent finishes the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(main.isFinishing)
    }
}
