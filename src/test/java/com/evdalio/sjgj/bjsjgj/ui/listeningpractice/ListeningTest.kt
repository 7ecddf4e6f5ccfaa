/*
 * Drives MainActivity's listening tab under Robolectric against the SjgjServer stub: each test
 * builds the main screen, switches to the listening tab, usually waits for the first category's
 * page to finish loading, and then acts on it with clicks, finger drags, permission answers or
 * back key presses. The helpers share the `main` field, which `listeningTab` sets, so every helper
 * that reads `main` needs `listeningTab` or `firstPage` to have run first. Tests that alter the
 * server or turn on real view animations depend on a later reset: `SjgjServer.reset` brings back
 * the seeded routes and data, and the `@After` method turns real animations off again.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Canvas
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.MediaService
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.views
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import sjgj.server.Fail
import sjgj.server.SjgjServer
import java.io.File
import java.time.Duration

/**
 * The listening tab: categories as tabs, a category's items, tapping one to play it; and the
 * playback stopped when the app is left.
 */
class ListeningTest : AppTest() {
    /**
     * Set by `listeningTab`, and so also by `firstPage`; `answer`, `snackbarAction`, `frames` and
     * `drag` all read it.
     */
    private lateinit var main: MainActivity


    /**
     * The view is used as non-null, so a missing id fails the test with an exception rather than
     * returning an empty string.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The server seeded again from its data file without [key]. */
    private fun seedWithout(key: String) {
        // Reads the data file relative to the working directory and removes the top-level [key]
        // from the parsed object; if the key is absent, `remove` does nothing and the server is
        // seeded with the full data.
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject.apply { remove(key) }
        val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // The property points `reset` at the trimmed copy only for this one call. It is cleared
        // straight afterwards, so a later plain `SjgjServer.reset()` seeds the full data again,
        // which the first two tests rely on.
        System.setProperty("sjgj.serverData", file.path)
        SjgjServer.reset()
        System.clearProperty("sjgj.serverData")
    }

    private fun listeningTab(): Fragment {
        // Written before the activity is built, so the preference is already in place when the
        // activity's setup runs.
        app.putSpValue("isShowDialog", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is looked up only after the tab click; `first` throws if no
        // `ListeningPracticeFrag` is attached by then.
        main.findViewById<View>(R.id.rb_listenling_practice).performClick()
        return main.supportFragmentManager.fragments.first { it is ListeningPracticeFrag }
    }

    /** The page of the first category (四级听力, type 1), loaded. */
    private fun firstPage(): View {
        val tab = listeningTab()
        // This is a lambda so that the search runs again on each poll: the page fragment for type
        // 1, and its view, may not exist yet.
        val page = { tab.childFragmentManager.fragments.find { it is ListeningFrag && it.arguments?.getInt("type") == 1 }?.view }
        // Until the page exists, the chain gives null, and `null == false` is false, so the wait
        // continues rather than passing early.
        waitFor { page()?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshlayout)?.isRefreshing == false }
        // Drops any activities started while the screen loaded, so later `nextStartedActivity`
        // reads see only what the test's taps start.
        shadowOf(app).clearNextStartedActivities()
        return page()!!
    }

    /**
     * A row is the parent of each view with id `tvName`, in the order `views` lists them, so
     * `rows(page)[1]` is the second item shown.
     */
    private fun rows(page: View) = views(page).filter { it.id == R.id.tvName }.map { it.parent as View }

    /** Answers the system's permission screen, as it does, with [result] for the storage. */
    private fun answer(result: Int) {
        // Checks that the most recent request asked for exactly one permission, the storage one.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // The names extra and the results extra are paired by index, so the single result applies
        // to `WRITE_EXTERNAL_STORAGE`.
        val extra = "android.content.pm.extra.REQUEST_PERMISSIONS_"
        // The permission intent is taken off the app's started-activity queue and fed back as the
        // activity result. Taking it off the queue also keeps it out of the test's later
        // `nextStartedActivity` checks.
        shadowOf(main).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putExtra(extra + "NAMES", arrayOf(WRITE_EXTERNAL_STORAGE)).putExtra(extra + "RESULTS", intArrayOf(result)))
        // Runs the permission callback and anything it posts before the test continues.
        shadowOf(main.mainLooper).idle()
    }

    /** Taps the action of the snackbar showing [message]. */
    private fun snackbarAction(message: String) {
        // a bar waits until the one before it has slid out
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        // The message is searched for across the whole decor view; its parent is taken as the bar,
        // and the action button is looked for only inside that bar.
        val bar = views(main.window.decorView).first { it is TextView && it.text.toString() == message }.parent as ViewGroup
        views(bar).first { it is TextView && it.text.toString() == "确定" }.performClick()
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun categoriesShowAsTabsAndThePlaceholderRetries() {
        // With no `listenTypes`, the category request yields nothing, so the placeholder shows the
        // no-content text and `llLayout` stays hidden.
        seedWithout("listenTypes")
        val view = listeningTab().requireView()
        val placeholder = view.findViewById<View>(R.id.clLayout)
        waitFor { text(view, R.id.tvContent) == app.getString(R.string.no_content) }
        assertEquals(View.GONE, view.findViewById<View>(R.id.llLayout).visibility)
        // The server answers 404 -> the "no net" placeholder
        SjgjServer.store.routes.remove("GET /wx/listen/type")
        // The placeholder itself acts as the retry button. With the route gone, the retry fails at
        // the network level, which shows the no-net text and a toast.
        placeholder.performClick()
        waitFor { text(view, R.id.tvContent) == app.getString(R.string.no_net) }
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        // The seeded categories, one tab and one page each
        SjgjServer.reset()
        placeholder.performClick()
        // A successful load hides the placeholder.
        waitFor { placeholder.visibility == View.GONE }
        // The tab titles are read from every TextView under the vertical tab layout, in order.
        val tabs = views(view.findViewById(R.id.verticalTabLayout)).filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("四级听力", "六级听力", "考研听力"), tabs)
        // The pager holds one page per category, so the three seeded categories give a count of 3.
        assertEquals(3, view.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
    }

    @Test
    fun aRefusalShowsTheServersMessage() {
        // The route throws `Fail` with a message. The expected result differs from the 404 case:
        // the message is shown as the toast and the placeholder shows no-content rather than
        // no-net.
        SjgjServer.store.routes["GET /wx/listen/type"] = { throw Fail("听力暂停服务") }
        val view = listeningTab().requireView()
        waitFor { ShadowToast.getTextOfLatestToast() == "听力暂停服务" }
        assertEquals(app.getString(R.string.no_content), text(view, R.id.tvContent))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clLayout).visibility)
    }

    /** Time passes by frames, each one drawn as the window's would be (Robolectric draws none by itself). */
    private fun frames(ms: Long) {
        // The decor view is drawn after each step because drawing is what moves real view
        // animations forward.
        val decor = main.window.decorView
        // Time goes in whole 16 ms frames and any remainder is dropped: 1000 ms gives 62 frames,
        // or 992 ms, and 16 ms gives one frame.
        repeat((ms / 16).toInt()) {
            shadowOf(main.mainLooper).idleFor(Duration.ofMillis(16))
            // Stamps the attach info's drawing time with the advanced clock, so animations drawn
            // in this frame see the new time.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
            decor.draw(Canvas())
        }
    }

    /** A finger's drag through the window, down the middle of [v] from [from] to [to] (its own y). */
    private fun drag(v: View, from: Float, to: Float) {
        // Window coordinates, because the events are dispatched to the activity rather than to [v]
        // itself.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val start = SystemClock.uptimeMillis()
        // Twelve events: DOWN at i = 0, MOVE for i = 1 to 10, and UP at i = 11.
        for (i in 0..11) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // `minOf` stops at 10, so the last MOVE and the UP both land on [to]. For example,
            // with from = 40 and to = 300, i = 5 gives 40 + 260 × 5 / 10 = 170, above v's top in
            // the window.
            val y = at[1] + from + (to - from) * minOf(i, 10) / 10
            // The down time stays at `start` while each event's time follows the clock, so the
            // frames in between set the speed the views measure.
            main.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, at[0] + v.width / 2f, y, 0))
            frames(16)
        }
        // One second after release lets the fling, scroll or refresh animation settle.
        frames(1000)
    }

    /**
     * Resets the switch that the scrolling test turns on, so other tests keep Robolectric's
     * default view animations.
     */
    @After
    fun viewAnimationsByRobolectric() = ShadowView.setUseRealViewAnimations(false)

    /**
     * The short `h300dp` screen makes the item list taller than the page, so it has to scroll.
     */
    @Test
    @Config(qualifiers = "h300dp")
    fun aCategorysListScrollsAndPullingReloadsItByFinger() {
        // View animations advance as the window is drawn, as on a device
        ShadowView.setUseRealViewAnimations(true)
        // Without `listens`, the first page loads with no rows.
        seedWithout("listens")
        val page = firstPage()
        assertEquals(0, rows(page).size)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Pulled down at the list's top: the items load again
        SjgjServer.reset()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // A 260 px downward drag starting near the list's top triggers the swipe-to-refresh.
        drag(list, 40f, 300f)
        waitFor { rows(page).isNotEmpty() }
        assertEquals("2019年6月 四级听力" to "真题听力 第1套", rows(page)[0].let { text(it, R.id.tvName) to text(it, R.id.tvRemarks) })
        // Pushes up scroll the list to its end, and only then turn to the next category
        repeat(2) { drag(list, list.height - 20f, 20f) }
        // After two pushes the last row shown is the final item, yet the pager has not moved.
        assertEquals("2020年9月 四级听力", text(rows(page).last(), R.id.tvName))
        assertEquals(0, pager.currentItem)
        // A third push, made with the list already at its end, turns the pager to the next
        // category.
        drag(list, list.height - 20f, 20f)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun aTappedItemPlaysOnceStorageIsGranted() {
        val page = firstPage()
        // The second row is tapped, so the intent below is expected to carry position 1.
        rows(page)[1].performClick()
        answer(PERMISSION_GRANTED)
        // The permission intent was already taken by `answer`, so this one is the player's.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayingActivity::class.java.name, intent.component?.className)
        val list = intent.getParcelableArrayListExtra<PlayEntity>("list")!!
        assertEquals(listOf(11L, 12L, 13L), list.map { it.id })
        assertEquals(1, intent.getIntExtra("position", -1))

        // The player plays the tapped item, then the one before it
        list.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.listeningAudio), ShadowMediaPlayer.MediaInfo(60000, 0)) }
        // The service is built and its binder is given to `bindService` by hand, because
        // Robolectric starts no service on bind.
        val service = Robolectric.buildService(MediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(Intent()))
        val player = Robolectric.buildActivity(PlayingActivity::class.java, intent).setup().get()
        // Waits for both the tapped item's name and the playing label on `btnPlay`, since the name
        // can show before playback starts.
        waitFor { text(player.window.decorView, R.id.tvName) == list[1].name && text(player.window.decorView, R.id.btnPlay) == "暂停" }
        player.findViewById<View>(R.id.btnPrevious).performClick()
        waitFor { text(player.window.decorView, R.id.tvName) == list[0].name }
    }

    @Test
    fun aRefusedStorageOpensNothingThenLeadsToTheSettings() {
        val page = firstPage()
        // The shadow package manager's rationale flag decides what the app is told about showing a
        // reason before the next request.
        val rationale = shadowOf(app.packageManager)
        // Denied: nothing starts
        rows(page)[0].performClick()
        // Set to true before the first denial, so the next tap shows the reason snackbar instead
        // of asking straight away.
        rationale.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        answer(PERMISSION_DENIED)
        assertNull(shadowOf(app).nextStartedActivity)
        // Tapped again: the reason first, then the system asks; denied for good
        rows(page)[0].performClick()
        snackbarAction("需要存储权限才能使用此功能")
        // Set to false before the second denial, so the app treats storage as denied for good and
        // offers the settings.
        rationale.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        answer(PERMISSION_DENIED)
        snackbarAction("存储权限已被禁止，请在设置中开启")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app through a `package:` data URI.
        assertEquals("package:" + app.packageName, settings.dataString)
        // Opening the settings is the only thing started after the second denial.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun leavingByTheSecondBackPressStopsThePlayback() {
        listeningTab()
        // Sends only a key-down event, with no key-up.
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first back press stops nothing.
        assertNull(shadowOf(app).nextStoppedService)
        back()
        // The second back press stops `MediaService`.
        assertEquals(MediaService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }
}
