/*
 * Shows a course's lessons as a vertical list and sends a tapped lesson to a listening screen, an
 * in-page video, a video screen or a purchase page, depending on its sale type and lesson type.
 * getInstance stores the lesson list in the fragment's arguments. initView reads the list back,
 * sets up the RecyclerView and its click listener, then copies each lesson into the adapter. A tap
 * uses its row position to index lessonList, so adapter rows and lessonList must stay in the same
 * order.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellevel.androidutilktx.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.CourseCatelogAdapter
import com.evdalio.sjgj.bjsjgj.entity.CatelogMultipleItem
import com.evdalio.sjgj.bjsjgj.model.bean.VideoLesson
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity

import java.io.Serializable

class CourseCatelogFrag : BaseFragment() {
    private var lessonList: List<VideoLesson>? = null

    /**
     * The adapter starts with an empty list; initView fills it after attaching the click listener.
     */
    private val courseCatelogAdapter: CourseCatelogAdapter by lazy {
        val itemList = ArrayList<CatelogMultipleItem>()
        CourseCatelogAdapter(itemList)
    }

    companion object {
        const val LESSONCOURSEOBJ = "lessonObj"

        /**
         * When lessons is null no arguments are set, so initView leaves lessonList null and the
         * list shows nothing. A non-null list must itself implement Serializable, or the cast
         * throws.
         */
        fun getInstance(lessons: List<VideoLesson>?): CourseCatelogFrag {
            val frag = CourseCatelogFrag()
            lessons?.let {
                val bundle = Bundle()
                bundle.putSerializable(LESSONCOURSEOBJ, it as Serializable)
                frag.arguments = bundle
            }
            return frag
        }
    }

    override fun getLayoutResId(): Int = R.layout.course_catelog_frag

    override fun initView() {
        val obj = arguments?.getSerializable(LESSONCOURSEOBJ)
        // Only the container type is checked; the element cast to VideoLesson is unchecked.
        if (obj is List<*>) {
            this.lessonList = obj as List<VideoLesson>
        }
        val lessonRecyclerView = requireView().findViewById<RecyclerView>(R.id.lessonRecyclerView)
        lessonRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        lessonRecyclerView.adapter = courseCatelogAdapter
        lessonRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position maps straight into lessonList, so tapping the third row reads
                // lessonList[2]. A null lessonList yields null, and no branch matches.
                val currentLesson = lessonList?.get(position)
                // Sale type 2 acts only when the view's context is CourseDetailActivity. Lesson
                // type 2 opens PrePlayingActivity, and lesson type 3 hands the URL and title to
                // the host's setVideoData.
                if (currentLesson?.saletype == 2) {
                    if (view.context is CourseDetailActivity) {
                        if (currentLesson?.lessontype == 2) {
                            val bundle = Bundle()
                            bundle.putString("listenId",currentLesson.id.toString())
                            bundle.putString("courseid",(view.context as CourseDetailActivity).id)
                            if (activity != null) {
                                startActivity(Intent(activity, PrePlayingActivity::class.java).apply { bundle?.let { putExtras(it) } })
                            }
                        } else if (currentLesson?.lessontype == 3) {
                            (view.context as CourseDetailActivity).setVideoData(currentLesson.videoUrl,currentLesson.title)
                        }
                    }
                } else if (currentLesson?.saletype == 1) {
                    // Open the purchase page for this course
                    val url = Constants.buy_center + (activity as CourseDetailActivity).id
                    // The purchase URL is Constants.buy_center followed by the host activity's
                    // course id.
                    if (activity != null) {
                        startActivity(Intent(activity, BrowserNormalActivity::class.java).apply { putExtra("url", url) })
                    }
                } else if (currentLesson?.saletype == 3) {
                    // Sale type 3 opens a new screen with no context check: PrePlayingActivity for
                    // lesson type 2, VideoPlayingActivity for lesson type 3.
                    if (currentLesson?.lessontype == 2) {
                        val bundle = Bundle()
                        bundle.putString("listenId",currentLesson.id.toString())
                        bundle.putString("courseid",(view.context as CourseDetailActivity).id)
                        if (activity != null) {
                            startActivity(Intent(activity, PrePlayingActivity::class.java).apply { bundle?.let { putExtras(it) } })
                        }
                    } else if (currentLesson?.lessontype == 3) {
                        val bundle = Bundle()
                        // VideoPlayingActivity's extras use the keys "id" and "courseId". These
                        // differ in name and casing from the "listenId" and "courseid" keys given
                        // to PrePlayingActivity.
                        bundle.putString("id", currentLesson.id.toString())
                        bundle.putString("courseId", (view.context as CourseDetailActivity).id)
                        bundle.putBoolean("playing", true)
                        bundle.putString("lessonname", currentLesson.title)
                        if (activity != null) {
                            startActivity(Intent(activity, VideoPlayingActivity::class.java).apply { bundle?.let { putExtras(it) } })
                        }
                    }
                }
            }

        })
        courseCatelogAdapter.apply {
            lessonList?.let { lessons ->
                lessons.forEach { data.add(CatelogMultipleItem(it, CatelogMultipleItem.TYPE_CATELOG)) }
                // Redraws the whole list once, after every lesson has been appended.
                notifyDataSetChanged()
            }
        }

    }


}
