/*
 * Checks the plan list opened with planId 1. Once the three plan rows have loaded it checks the
 * group titles and which row is marked, then taps the second row through the grid's touch
 * handling. The tap must start SelectVocQuantityActivity for a result, with id 2 and request code
 * 100. Feeding RESULT_OK back for that request must finish the list.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.plan

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.recitewords.SelectVocQuantityActivity
import com.evdalio.sjgj.bjsjgj.ui.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyVocabularyPlanActivityTest : AppTest() {


    @Test
    fun marksTheCurrentPlanAndOpensTheDailyCountOfAnother() {
        login() // whose current plan is word type 1
        val intent = Intent(app, MyVocabularyPlanActivity::class.java).putExtra("planId", 1)
        val activity = Robolectric.buildActivity(MyVocabularyPlanActivity::class.java, intent).setup().get()
        // Plans 1 and 2 under "四级", plan 3 under "六级", in the server's order
        val plans = { views(activity.window.decorView).filter { it.id == R.id.tvChange }.map { it as TextView } }
        waitFor { plans().size == 3 }
        val titles = views(activity.window.decorView).filter { it.id == R.id.tvType }.map { (it as TextView).text.toString() }
        assertEquals(listOf("四级", "六级"), titles)
        assertEquals(listOf("已选择", "更换计划", "更换计划"), plans().map { it.text.toString() })

        // Tap plan 2
        val item = plans()[1].parent as View
        val grid = item.parent as RecyclerView
        val now = SystemClock.uptimeMillis()
        // A DOWN and UP pair one pixel inside the row goes through RecyclerView's touch handling,
        // so the item click listener runs.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, item.left + 1f, item.top + 1f, 0))
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectVocQuantityActivity::class.java.name, started.intent.component?.className)
        assertEquals(2, started.intent.getIntExtra("id", 0))
        assertEquals(100, started.requestCode)

        // The daily count set, back to the cards
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertTrue(activity.isFinishing)
    }
}
