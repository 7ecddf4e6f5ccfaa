/*
 * Covers MainActivity's recite-words tab, whose child container `fl_recitesword` shows one
 * fragment at a time: the start page, the word-book choice lists, the quantity page or the
 * vocabulary home. `openTab` builds MainActivity into the shared `main` field, switches to the tab
 * and lets the delayed user fetch finish. `shown`, `view` and `waitShown` read the fragment
 * currently in the container, and `rows` reads the ListView's labels through its adapter. `tap`
 * and `back` return only once a different fragment instance is shown, and the `@After` method
 * needs `openTab` to have run.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect.VocabularyQuantityFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect.VocabularySelectFrag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

class ReciteWordsFragTest : AppTest() {

    /**
     * `lateinit`, so `close` throws if a test ends before `openTab` has run.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var tab: Fragment

    /** Ends the screen, so its fragments leave the EventBus. */
    @After
    fun close() {
        main.pause().stop().destroy()
    }

    /**
     * Half a second after it starts, the main screen fetches the user, if any, and refreshes the
     * tabs: that is waited for first.
     */
    private fun openTab() {
        app.putSpValue("isShowDialog", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.rb_recite_words).performClick()
        tab = main.get().supportFragmentManager.fragments.first { it is ReciteWordsFrag }
        // 600 ms runs past the half-second delay, so the user fetch has at least started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The user response is waited for only when someone is logged in, since otherwise there is
        // nothing to fetch.
        if (App.CURRENT_USER != null) waitFor { main.get().mViewModel.userInfoResponse.value != null }
        // Runs whatever the response posted, such as the tab's refresh, before the test looks at
        // the container.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(): Fragment? = tab.childFragmentManager.findFragmentById(R.id.fl_recitesword)

    /**
     * Generic over the view type; it throws if no fragment is shown or the fragment has no view.
     */
    private fun <T : View> view(id: Int): T = shown()!!.requireView().findViewById(id)

    private inline fun <reified T : Fragment> waitShown() = waitFor { shown() is T && shown()!!.view != null }

    /** The rows of the word-book list shown, once there are some. */
    private fun rows(): List<String> {
        waitFor { shown() is VocabularySelectFrag && shown()!!.view != null && view<ListView>(R.id.mListview).count > 0 }
        val list = view<ListView>(R.id.mListview)
        // Each row is built fresh by passing a null convertView, and every row view is cast to
        // TextView.
        return (0 until list.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
    }

    private fun tap(row: String) {
        val before = shown()
        // The index comes from `rows()`, which also waits for the list; a missing label gives -1.
        view<ListView>(R.id.mListview).performItemClick(null, rows().indexOf(row), 0)
        // Compared by identity, so a new instance of the same fragment class also counts as a
        // change.
        waitFor { shown() !== before }
    }

    private fun back() {
        val before = shown()
        val toolbar = view<Toolbar>(R.id.mToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        waitFor { shown() !== before }
    }

    /** Logged out, "start reciting" -> the login screen, where mobile logs in -> back on the tab. */
    private fun startThenLogIn(mobile: String) {
        openTab()
        waitShown<ReciteNotLoginFrag>()
        view<View>(R.id.startBtn).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginAndRegsiterActivity::class.java.name, intent.component?.className)
        // MainActivity is paused while the login screen is in front and resumed after it finishes,
        // as when returning to it on a device.
        main.pause()
        val login = Robolectric.buildActivity(LoginAndRegsiterActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText(mobile)
        login.findViewById<EditText>(R.id.etPassword).setText("12345678")
        login.findViewById<View>(R.id.loginBtn).performClick()
        waitFor { login.isFinishing }
        main.resume()
    }

    @Test
    fun loggedOutStartLogsInThenOffersTheWordBooks() {
        startThenLogIn("13800000003")
        // This user has no plan, so after login the tab offers the word books.
        assertEquals(listOf("四级", "六级"), rows())
    }

    @Test
    fun loggedOutStartLogsInAUserWithAPlanThenShowsTheCards() {
        startThenLogIn("13800000001")
        // A user with a plan goes straight to the vocabulary home, where the plan button shows the
        // chosen book's name.
        waitShown<VocabularyHomeFrag>()
        waitFor { view<TextView>(R.id.changePlanBtn).text.toString() == "四级核心词汇" }
    }

    @Test
    fun theBackArrowsStepBackThroughTheWordBookChoice() {
        login("13800000003")
        openTab()
        waitShown<ReciteNotLoginFrag>()
        view<View>(R.id.startBtn).performClick()
        assertEquals(listOf("四级", "六级"), rows())
        // "start" leaves only the choice on the tab's back stack
        assertEquals(1, tab.childFragmentManager.backStackEntryCount)

        tap("四级")
        // Choosing a level replaces the list with that level's word books.
        assertEquals(listOf("核心词汇", "高频词汇"), rows())
        tap("高频词汇")
        waitShown<VocabularyQuantityFrag>()
        back()
        assertEquals(listOf("核心词汇", "高频词汇"), rows())
        back()
        assertEquals(listOf("四级", "六级"), rows())
        // Backing out of the quantity page and then the level list leaves the back stack as it was
        // after "start".
        assertEquals(1, tab.childFragmentManager.backStackEntryCount)
    }
}
