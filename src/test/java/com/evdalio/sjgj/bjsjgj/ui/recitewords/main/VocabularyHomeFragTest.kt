/*
 * Drives the word-card deck that the recite tab of MainActivity shows through VocabularyHomeFrag.
 * openCards() builds a new MainActivity, switches to that tab, waits out the delayed user fetch
 * and then waits until the plan name appears. Each test first sets up server state through the
 * Retrofit service and only then opens the cards, so the first load sees that state. The helpers
 * look up the home fragment again on every use and read its views, and swipe() waits for a new
 * swipeResponse so that the counts checked come from the server's answer. Each MainActivity built
 * is kept in opened and destroyed after the test.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.MyCollectionActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.ReciteWordsFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.SelectVocQuantityActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.plan.MyVocabularyPlanActivity
import com.evdalio.sjgj.bjsjgj.ui.views
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class VocabularyHomeFragTest : AppTest() {

    /**
     * Every controller built by openCards, so close() tears all of them down even when a test
     * opens two.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()
    private lateinit var main: MainActivity
    private lateinit var tab: Fragment
    /**
     * Looked up on every access instead of cached, because the tab can replace this child
     * fragment; the cast throws if another fragment is shown.
     */
    private val home get() = tab.childFragmentManager.findFragmentById(R.id.fl_recitesword) as VocabularyHomeFrag
    private val service get() = SjgjRetrofitClient.service

    /** Ends the main screens, so their fragments leave the EventBus. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))


    /**
     * The recite tab of a new main screen, once today's cards have come. Half a second after it
     * starts, the main screen fetches the user and refreshes the tabs: that is waited for first.
     */
    private fun openCards() {
        // Written before the activity is built, so the screen reads it at startup.
        app.putSpValue("isShowDialog", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened += controller
        main = controller.get()
        // The radio button switches MainActivity to the recite tab.
        main.findViewById<View>(R.id.rb_recite_words).performClick()
        tab = main.supportFragmentManager.fragments.first { it is ReciteWordsFrag }
        // 600 ms passes the half-second delay, so the user fetch has started before the wait.
        idle(600)
        waitFor { main.mViewModel.userInfoResponse.value != null }
        // The tabs refresh is queued on the main looper once the user arrives; this idle runs it.
        shadowOf(Looper.getMainLooper()).idle()
        // A safe cast, because until the refresh the child fragment may be something else or have
        // no view; a non-empty plan name means the cards have loaded.
        waitFor { (tab.childFragmentManager.findFragmentById(R.id.fl_recitesword) as? VocabularyHomeFrag)?.view?.findViewById<TextView>(R.id.changePlanBtn)?.text?.isNotEmpty() == true }
        idle(100)
    }

    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * In order: mastered count, not-mastered count, today's pending text.
     */
    private fun counts() = listOf(text(R.id.tvMasteredNum), text(R.id.tvNotMasteredNum), text(R.id.tvCompletedPendingProgress))

    @Suppress("UNCHECKED_CAST")
    private fun deck() = (view<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<Vocabulary, *>).data.map { it.word }

    /**
     * The !! throws if the top card has not been laid out.
     */
    private fun card() = view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView

    /** Taps "mastered" or "not mastered" on the top card, then waits for the server's counts if asked. */
    private fun swipe(button: Int, answered: Boolean = true) {
        // The old response is kept by reference, and the wait uses !==, so any new response object
        // ends it even when it equals the old one.
        val before = home.mViewModel.swipeResponse.value
        card().findViewById<View>(button).performClick()
        // Gives the card's swipe handling 400 ms on the main looper before anything else happens.
        idle(400)
        // Pass answered = false for swipes that send nothing, or this would wait for a response
        // that never comes.
        if (answered) waitFor { home.mViewModel.swipeResponse.value !== before }
    }

    /**
     * The drawable resource the collect button's background came from, so the collected and
     * uncollected icons can be told apart.
     */
    private fun icon() = shadowOf(view<View>(R.id.imgCollect).background).createdFromResId

    @Test
    fun todaysCardsShowThePlanCountsAndProgressAndTheGuideOnce() {
        login()
        runBlocking {
            // From the default plan: word 0 is swiped as mastered and word 1 as not mastered
            // before the screen opens.
            val words = service.reciteWords()!!.data.wordReciteVoList
            service.leftSwipe(words[0].reciteId)
            service.rightSwipe(words[1].reciteId)
        }
        openCards()
        assertEquals("四级核心词汇", text(R.id.changePlanBtn))
        assertEquals(listOf("1", "1", "今日待完成：9个"), counts())
        assertEquals(7, view<ProgressBar>(R.id.progressbar).progress)
        // The mastered word has left a deck of ten, leaving 9, matching the pending count of 9.
        assertEquals(9, deck().size)
        // With "abandon" mastered, "ability" is now on top.
        assertEquals("ability", card().findViewById<TextView>(R.id.tvWord).text.toString())

        // The guide's pages over the cards, one per tap
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // Each guide page is a layer added on top of the content; the loop records the single
        // TextView of the topmost layer and taps it away, stopping when only the screen's own
        // layout is left. single() throws if a layer does not have exactly one TextView.
        val pages = mutableListOf<String>()
        while (content.childCount > 1) {
            val layer = content.getChildAt(content.childCount - 1)
            pages += views(layer).filterIsInstance<TextView>().single().text.toString()
            layer.performClick()
        }
        assertEquals(listOf("点击“上一个”回到上一个单词", "点击“我的收藏”查看收藏的单词", "向左滑动：已掌握", "向右滑动：未掌握",
            "点击这里收藏当前单词", "点击单词查看详细释义"), pages)
        // A second main screen must not show the guide again, so it appears only once, across
        // activities.
        openCards()
        assertEquals(1, main.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun swipesTellTheServerAndCardsComeBackAsTheLocalRulesSay() {
        login()
        runBlocking {
            service.createPlan(1, 2) // today: abandon, ability
            // "ability" is not mastered before the screen opens, so on the deck it counts as seen
            // before.
            service.rightSwipe(service.reciteWords()!!.data.wordReciteVoList[1].reciteId)
        }
        openCards()
        assertEquals(listOf("abandon", "ability"), deck())
        assertEquals(listOf("0", "1", "今日待完成：2个"), counts())
        // Not mastered: a new word goes to the end of the deck, ...
        swipe(R.id.tvRightNotMastered)
        assertEquals(listOf("ability", "abandon"), deck())
        assertEquals(listOf("0", "2", "今日待完成：2个"), counts())
        // ... and one seen before must then be known twice
        swipe(R.id.tvRightNotMastered)
        assertEquals(listOf("abandon", "ability"), deck())
        // Mastered: a new word leaves
        swipe(R.id.tvLeftMastered)
        assertEquals(listOf("ability"), deck())
        assertEquals(listOf("1", "1", "今日待完成：1个"), counts())
        // The first mastered swipe on "ability" already moves the server's counts to 2, 0 and 0,
        // yet the card stays, since it needs a second one.
        swipe(R.id.tvLeftMastered)
        assertEquals(listOf("ability"), deck())
        assertEquals(listOf("2", "0", "今日待完成：0个"), counts())
        // The second mastered swipe empties the deck, and the completion view replaces the list.
        swipe(R.id.tvLeftMastered)
        assertEquals(listOf<String>(), deck())
        assertTrue(view<View>(R.id.llComplete).isShown)
        assertFalse(view<View>(R.id.recyclerView).isShown)
        assertEquals(14, view<ProgressBar>(R.id.progressbar).progress)
    }

    @Test
    fun undoBringsTheLastCardBackAndItsNextSwipeIsNotSentAgain() {
        login()
        runBlocking { service.createPlan(1, 2) }
        openCards()
        // Undo is hidden until a card has been swiped.
        assertFalse(view<View>(R.id.llLast).isShown)
        swipe(R.id.tvLeftMastered)
        assertEquals(listOf("1", "0", "今日待完成：1个"), counts())
        assertTrue(view<View>(R.id.llLast).isShown)

        // Undo puts "abandon" back on top and hides the button again, so only one step can be
        // undone.
        view<View>(R.id.llLast).performClick()
        idle(400)
        assertEquals(listOf("abandon", "ability"), deck())
        assertEquals("abandon", card().findViewById<TextView>(R.id.tvWord).text.toString())
        assertFalse(view<View>(R.id.llLast).isShown)
        // Swiped again, the card brought back leaves without telling the server (its flag is seen by
        // onSwiped before onLogincalProcess clears it): abandon stays mastered
        swipe(R.id.tvRightNotMastered, answered = false)
        assertEquals(listOf("ability"), deck())
        // The counts stay at 2 mastered because the second swipe on "abandon" was not sent.
        swipe(R.id.tvLeftMastered)
        assertEquals(listOf("2", "0", "今日待完成：0个"), counts())
        assertTrue(view<View>(R.id.llComplete).isShown)

        // Undo on the finished deck
        view<View>(R.id.llLast).performClick()
        idle(400)
        assertEquals(listOf("ability"), deck())
        assertTrue(view<View>(R.id.recyclerView).isShown)
        assertFalse(view<View>(R.id.llComplete).isShown)
    }

    @Test
    fun theCollectedWordIsInMyCollectionAndATapAgainCancelsIt() {
        login() // who has collected "absence"
        openCards()
        // The top card starts uncollected.
        assertEquals(R.drawable.collection_before, icon())
        view<View>(R.id.imgCollect).performClick()
        // The toast shows only once the server has answered the collect request.
        waitFor { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        assertEquals(R.drawable.collection_after, icon())

        view<View>(R.id.tvCollection).performClick()
        // The start was recorded on the application's shadow, so the intent is read from there and
        // used to build the list screen.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MyCollectionActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(MyCollectionActivity::class.java, intent).setup().get()
        // The first space-separated part of each name row's text is the word.
        val names = { views(list.findViewById(R.id.mRecycleView)).filter { it.id == R.id.tvVocabularyName }.map { (it as TextView).text.split(" ")[0] } }
        waitFor { names().isNotEmpty() }
        // The list holds the word collected beforehand and then the one just collected.
        assertEquals(listOf("absence", "abandon"), names())

        // A second tap on the same card cancels the collection.
        view<View>(R.id.imgCollect).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        assertEquals(R.drawable.collection_before, icon())
        // The server's first collection page keeps only the word collected beforehand.
        assertEquals(listOf("absence"), runBlocking { service.getCollection(1) }!!.data.list.map { it.word })
    }

    @Test
    fun aNewPlanChosenFromThePlanListReloadsTheCards() {
        login()
        openCards()
        view<View>(R.id.changePlanBtn).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MyVocabularyPlanActivity::class.java.name, intent.component?.className)
        // The plan list is told the current plan, id 1.
        assertEquals(1, intent.getIntExtra("planId", 0))

        // "六级核心词汇" (word type 3) picked there, 20 words a day
        val pick = Intent(app, SelectVocQuantityActivity::class.java).putExtra("id", 3)
        // The quantity screen is built directly from this intent, not reached through the plan
        // list.
        val select = Robolectric.buildActivity(SelectVocQuantityActivity::class.java, pick).setup().get()
        // Spinner index 1 is the 20-words-a-day choice.
        select.findViewById<Spinner>(R.id.spinner).setSelection(1)
        idle(100)
        select.findViewById<View>(R.id.submitBtn).performClick()
        waitFor { select.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The home fragment loads the new plan without being reopened; the wait ends when its name
        // shows.
        waitFor { text(R.id.changePlanBtn) == "六级核心词汇" }
        assertEquals(listOf("0", "0", "今日待完成：4个"), counts())
        assertEquals("abnormal", deck()[0])

        // The plan list now marks the new plan
        view<View>(R.id.changePlanBtn).performClick()
        // The plan list is built from the intent this second tap started.
        val plans = Robolectric.buildActivity(MyVocabularyPlanActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val marks = { views(plans.window.decorView).filter { it.id == R.id.tvChange }.map { (it as TextView).text.toString() } }
        waitFor { marks().size == 3 }
        // Only the third plan, the one just chosen, is marked as selected.
        assertEquals(listOf("更换计划", "更换计划", "已选择"), marks())
    }
}
