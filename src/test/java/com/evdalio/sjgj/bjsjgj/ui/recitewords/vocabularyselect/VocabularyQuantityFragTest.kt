/*
 * Follows a user with no word plan through the recite tab: the start button on ReciteNotLoginFrag,
 * VocabularySelectFrag twice (book, then part), then VocabularyQuantityFrag. It ends on
 * VocabularyHomeFrag showing the new plan with ten words pending. Each step replaces the tab's
 * child fragment, so the test looks up the shown fragment again before each action and waits for
 * it to change. The user's ifword flag must end up true both in memory and in the saved
 * preferences.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.ReciteNotLoginFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.ReciteWordsFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class VocabularyQuantityFragTest : AppTest() {

    @Test
    fun theFirstPlanIsCreatedAndTheCardsShow() {
        login("13800000003") // a new user, with no word plan
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.rb_recite_words).performClick()
        // Half a second after it starts, the main screen fetches the user and refreshes the tabs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { activity.mViewModel.userInfoResponse.value != null }
        shadowOf(Looper.getMainLooper()).idle()
        val tab = activity.supportFragmentManager.fragments.first { it is ReciteWordsFrag }
        // Read again on every call, since each step swaps the child fragment.
        fun shown(): Fragment? = tab.childFragmentManager.findFragmentById(R.id.fl_recitesword)
        fun <T : View> view(id: Int): T = shown()!!.requireView().findViewById(id)
        // The fragment can be attached before its view exists, so the wait also needs the view.
        waitFor { shown() is ReciteNotLoginFrag && shown()!!.view != null }
        view<View>(R.id.startBtn).performClick()

        // The word book "四级", then its part "核心词汇"
        for (row in listOf("四级", "核心词汇")) {
            // The list must also have rows before one can be picked.
            waitFor { shown() is VocabularySelectFrag && shown()!!.view != null && view<ListView>(R.id.mListview).count > 0 }
            // Kept by identity, so the wait below ends once the fragment has been replaced.
            val before = shown()
            val list = view<ListView>(R.id.mListview)
            // Each row is found by building its view from the adapter and reading its text; this
            // needs rows to be TextViews, and first() throws if the label is missing.
            val position = (0 until list.count).first { (list.adapter.getView(it, null, list) as TextView).text.toString() == row }
            // A click with a null view still calls the list's item click listener with the
            // position.
            list.performItemClick(null, position, 0)
            waitFor { shown() !== before }
        }
        // 10 words a day
        waitFor { shown() is VocabularyQuantityFrag && shown()!!.view != null }
        // Spinner index 0 is the 10-words-a-day choice.
        view<Spinner>(R.id.spinner).setSelection(0)
        view<View>(R.id.submitBtn).performClick()

        waitFor { shown() is VocabularyHomeFrag && shown()!!.view?.findViewById<TextView>(R.id.changePlanBtn)?.text == "四级核心词汇" }
        assertEquals("今日待完成：10个", view<TextView>(R.id.tvCompletedPendingProgress).text.toString())
        // The flag is checked in memory and in the saved "user" preference.
        assertTrue(App.CURRENT_USER!!.ifword)
        assertTrue(app.getSpValue<User?>("user", null)!!.ifword)
    }
}
