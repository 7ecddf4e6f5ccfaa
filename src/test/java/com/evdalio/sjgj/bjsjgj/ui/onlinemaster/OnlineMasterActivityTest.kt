/*
 * Checks a teacher row on the home screen. MainActivity's home list loads and is pulled to
 * refresh. A tap on the teacher while logged out starts the login screen once; after `login()` and
 * a pause and resume, OnlineMasterActivity starts exactly once. That activity, built from the
 * intent, shows the teacher's header, subject, photo and four courses, and tapping a course starts
 * CourseDetailActivity with that course's id.
 */
package com.evdalio.sjgj.bjsjgj.ui.onlinemaster

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.assertStarted
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.pull
import com.evdalio.sjgj.bjsjgj.ui.tapRow
import com.evdalio.sjgj.bjsjgj.ui.texts
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnlineMasterActivityTest : AppTest() {

    @Test
    fun aTeacherTappedOnHomeOpensOnceAfterLoginWithTheirCourses() {
        app.putSpValue("isShowDialog", false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.homeRecycleView)
        val refresh = controller.get().findViewById<SwipeRefreshLayout>(R.id.homeRefreshLayout)
        // The wait covers both the refresh finishing and all three teacher-subject rows being
        // bound.
        waitFor { !refresh.isRefreshing && texts(list, R.id.tvTeacherSubject).size == 3 }
        // A pull binds the teacher row again
        pull(refresh)
        waitFor { !refresh.isRefreshing }

        // Logged out, one tap asks for the login once; back from it logged in, the teacher opens once
        tapRow(list, "李老师")
        assertEquals(LoginAndRegsiterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // An empty queue after one read shows that the tap started exactly one activity.
        assertNull(shadowOf(app).nextStartedActivity)
        login()
        // The pause and resume are what make MainActivity run the tap it held back for the login.
        controller.pause().resume()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OnlineMasterActivity::class.java.name, intent.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)

        val teacher = Robolectric.buildActivity(OnlineMasterActivity::class.java, intent).setup().get()
        val courses = teacher.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { texts(courses, R.id.tvName).size == 4 }
        assertEquals("李老师", teacher.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("英语", teacher.findViewById<TextView>(R.id.tvSubject).text.toString())
        assertEquals(listOf("四级听力突破", "英语口语", "翻译技巧", "英美文化"), texts(courses, R.id.tvName))
        // The photo loads asynchronously, so it is waited for rather than asserted right away.
        waitFor { teacher.findViewById<ImageView>(R.id.imgFace).drawable != null }

        tapRow(courses, "英语口语")
        // The course's id is passed as the string "8".
        assertStarted(teacher, CourseDetailActivity::class.java, "courseId" to "8")
    }
}
