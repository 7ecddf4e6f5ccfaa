/*
 * Shows one course's lessons as a vertical list and routes each tap by the lesson's sale type.
 * getInstance stores the lesson list in the fragment arguments, and initView reads it back.
 * initView then wires the tap listener and refills the shared adapter. Sale type 2 or 3 either
 * opens listening practice or switches the host player's video, depending on the lesson type. Sale
 * type 1 opens a purchase page in a browser activity.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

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

import kotlinx.android.synthetic.main.course_catelog_frag.*

import java.io.Serializable
import java.util.ArrayList

// 课程（单个课程的课时列表）
class LessonsCatelogFrag : BaseFragment() {

    override fun getLayoutResId() = R.layout.course_catelog_frag

    /**
     * Stays null when there are no arguments or the stored value is not a list. A later tap then
     * resolves to a null lesson, and no branch runs.
     */
    private var lessonList: List<VideoLesson>? = null

    override fun initView() {
        val bundle = arguments
        // The is-check only covers a missing bundle or a non-list value. The element type is
        // unchecked at runtime, so the items are assumed to be VideoLesson.
        if (bundle?.getSerializable(LESSONFRAGOBJ) is List<*>) {
            lessonList = bundle.getSerializable(LESSONFRAGOBJ) as? List<VideoLesson>
        }

        lessonRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lessonRecyclerView.adapter = lessonCatelogAdapter

        lessonRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Position indexes lessonList directly. This holds because the adapter data is
                // built below with one item per lesson, in the same order.
                val vlesson=lessonList?.get(position)
                // Sale types 2 and 3 share the play path and 1 goes to purchase. Any other value
                // does nothing.
                when (vlesson?.saletype) {
                    2, 3 -> {
                        // Both play actions read the host's course id or player, so they run only
                        // when the tapped view's context is VideoPlayingActivity.
                        if (view.context is VideoPlayingActivity) {
                            when (vlesson.lessontype) {
                                //听力
                                2 -> {
                                    //开始听力
                                    var data   = Bundle()
                                    // Lesson type 2 sends the lesson id and the host's course id,
                                    // both as strings, under "listenId" and "courseid".
                                    data?.putString("listenId", lessonList?.get(position)?.id.toString())
                                    val courseId = (view.context as VideoPlayingActivity).courseId.toString()
                                    data?.putString("courseid", courseId)
                                    if (activity != null) {
                                        startActivity(Intent(activity, PrePlayingActivity::class.java).apply { putExtras(data) })
                                    }
                                }
                                //视频
                                3-> {
                                    // Lesson type 3 passes the URL and title to the host's
                                    // setVideoData. It also writes the same title into the host's
                                    // tvTitle view.
                                    if (view.context is VideoPlayingActivity) {
                                        (view.context as? VideoPlayingActivity)?.setVideoData(lessonList?.get(position)?.videoUrl,
                                                lessonList?.get(position)?.title)
                                        (view.context as VideoPlayingActivity).findViewById<TextView>(R.id.tvTitle).text = lessonList?.get(position)?.title
                                    }
                                }
                                else->{

                                }
                            }
                        }
                    }
                    1 -> {
                        activity?.let {
                            val intent = Intent(it, BrowserNormalActivity::class.java)
                            // The course id is appended straight after Constants.buy_center, so
                            // course id 42 adds "42" with no separator.
                            intent.putExtra("url", "${Constants.buy_center}${(activity as VideoPlayingActivity).courseId}")
                            it.startActivity(intent)
                        }
                    }
                }

            }

        })

        lessonCatelogAdapter.run {
            lessonList?.let {
                // The adapter outlives the view: a new view shows the lessons once
                data.clear()
                for (lesson in it) {
                    data.add(CatelogMultipleItem(lesson, CatelogMultipleItem.TYPE_CATELOG))
                }
                // The whole list is redrawn because every item was replaced.
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Created on first access in initView. It holds CatelogMultipleItem wrappers of TYPE_CATELOG.
     */
    private val lessonCatelogAdapter by lazy { CourseCatelogAdapter(ArrayList<CatelogMultipleItem>()) }

    companion object {
        const val LESSONFRAGOBJ = "lessonObj"

        /**
         * A null list leaves the arguments unset, so initView finds no list and shows an empty
         * view.
         */
        fun getInstance(lesson: List<VideoLesson>?): LessonsCatelogFrag {
            val oneLessonFrag = LessonsCatelogFrag()
            lesson?.let {
                val bundle = Bundle()
                // The cast needs the passed list to be Serializable at runtime, for example an
                // ArrayList.
                bundle.putSerializable(LESSONFRAGOBJ, lesson as Serializable)
                oneLessonFrag.arguments = bundle
            }
            return oneLessonFrag
        }
    }
}
