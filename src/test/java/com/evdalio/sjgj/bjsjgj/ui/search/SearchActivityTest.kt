/*
 * Types keys into SearchActivity's SearchView and checks the course names in the result list, the
 * message shown when the list is empty, and which course a tapped row opens. submit passes true to
 * setQuery, so the query is submitted and not only typed. It then waits until the refresh
 * indicator has stopped and the names match exactly and in order.
 */
package com.evdalio.sjgj.bjsjgj.ui.search

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.assertStarted
import com.evdalio.sjgj.bjsjgj.ui.rowOf
import com.evdalio.sjgj.bjsjgj.ui.texts
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

// A tall screen, so that every row of the lists is laid out
@Config(qualifiers = "w360dp-h1600dp")
class SearchActivityTest : AppTest() {

    @Test
    fun findsCoursesByKeyShowsNoneForAnotherAndOpensOne() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val search = activity.findViewById<SearchView>(R.id.searchView)
        val list = activity.findViewById<RecyclerView>(R.id.searchRecycleView)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.searchRefreshLayout)
        fun submit(key: String, shows: List<String>) {
            search.setQuery(key, true)
            // Both conditions are needed, because an empty expected list would otherwise match
            // before the request for the new key has returned.
            waitFor { !refresh.isRefreshing && texts(list, R.id.tvCourseName) == shows }
        }

        // "数学" is the subject of five courses
        submit("数学", listOf("考研数学基础", "线性代数", "概率统计", "高等数学下", "数学建模"))
        assertEquals("150人点赞 · 800人已购买", texts(list, R.id.tvRatingScore)[0])

        submit("物理", listOf())
        waitFor { texts(list, R.id.emptyTv) == listOf("没有找到相关课程，换个关键词试试") }

        // A teacher's name finds their courses too
        submit("李老师", listOf("四级听力突破", "英语口语", "翻译技巧", "英美文化"))
        rowOf(list, "英语口语").performClick()
        // The course is identified by its courseId extra, 8, and not by the name on the row.
        assertStarted(activity, CourseDetailActivity::class.java, "courseId" to "8")
    }
}
