package com.evdalio.sjgj.bjsjgj

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import sjgj.server.SjgjServer
import java.io.File
import java.time.Duration

/**
 * The start, as Android would do it, under Robolectric: the manifest's App, then its launcher
 * activity, with the server stand-in in this JVM (or the one at -Dsjgj.baseUrl). Time passes as for
 * a user on a first start: the splash, the guide's pages up to "experience", then the main screen,
 * whose activity and visible texts are printed (a picture of it goes to target/start.png).
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        SjgjService.BASE_URL = System.getProperty("sjgj.baseUrl") ?: SjgjServer.start()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = open(launch)
        repeat(3) {
            pass(1500)
            if (activity.findViewById<View>(R.id.tvExp) != null) {
                activity.findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
                pass(500)
                activity.findViewById<View>(R.id.tvExp).performClick()
            }
            activity = shadowOf(app).nextStartedActivity?.let { open(it) } ?: activity
        }
        pass(3000)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("Showing: ${activity.javaClass.name}")
        println(texts(activity.window.decorView).joinToString("\n  ", "  "))
        dialog?.let { println("Dialog:\n" + texts(it.window!!.decorView).joinToString("\n  ", "  ")) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Lets ms pass on the main looper in small steps, so that replies from the server land.
     */
    private fun pass(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.getGlobalVisibleRect(Rect()) }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
