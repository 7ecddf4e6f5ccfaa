/*
 * Shows one lesson's title, HTML description and teacher card from a LessonDetail passed in
 * through the fragment arguments. getInstance serializes the object into a bundle, and initView
 * reads it back and fills the views. Tapping the teacher row opens OnlineMasterActivity with the
 * teacher id as a string extra. onDestroyView tears down the web view.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.tellevel.androidutilktx.base.BaseFragment
import com.bumptech.glide.Glide
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.FamousTeacher
import com.evdalio.sjgj.bjsjgj.model.bean.LessonDetail
import com.evdalio.sjgj.bjsjgj.model.bean.VideoLesson
import com.evdalio.sjgj.bjsjgj.ui.mine.CircleImageView
import com.evdalio.sjgj.bjsjgj.ui.onlinemaster.OnlineMasterActivity
import com.evdalio.sjgj.bjsjgj.widget.NoScrollerWebView

class CurCourseSubFrag : BaseFragment() {

    private var lessonObj: LessonDetail? = null

    companion object {
        const val LESSONOBJ = "lessonObj"

        fun getInstance(lessonDetail: LessonDetail?): CurCourseSubFrag {
            return CurCourseSubFrag().apply {
                var bundle = Bundle()
                // When lessonDetail is null, no arguments are set, so initView finds nothing and
                // leaves every view unfilled.
                lessonDetail?.let {
                    bundle.putSerializable(LESSONOBJ, lessonDetail)
                    this.arguments = bundle
                }
            }
        }
    }

    override fun initView() {
        // The type check guards the cast below; a missing key or another type leaves lessonObj
        // null.
        if (this.arguments?.getSerializable(LESSONOBJ) is LessonDetail) {
            lessonObj = this.arguments!!.get(LESSONOBJ) as LessonDetail
        }

        lessonObj?.let {
            val teacher: FamousTeacher? = it.teacher
            val lesson: VideoLesson? = lessonObj?.lesson
            lesson?.let {
                view!!.findViewById<TextView>(R.id.tvCourseName).text = it.title
                // With a null base URL, the subject string is rendered directly as UTF-8 HTML text
                // rather than fetched as a page.
                view!!.findViewById<NoScrollerWebView>(R.id.mCourseDetailView).loadDataWithBaseURL(null,it.subject,"text/html","utf-8",null)
            }

            teacher?.let { teacher ->
                Glide.with(activity!!).load(teacher.faceimg).into(view!!.findViewById<CircleImageView>(R.id.ImgLecturer))
                view!!.findViewById<TextView>(R.id.tvLectureName).text = teacher.name
                view!!.findViewById<TextView>(R.id.tvBachelor).text = teacher.subject

                view!!.findViewById<LinearLayout>(R.id.llTeacher).setOnClickListener {
                    activity?.let {
                        // The id is converted with toString, so the receiving activity gets a
                        // String extra under "teacherId".
                        startActivity(
                            Intent(activity, OnlineMasterActivity::class.java)
                                .putExtra("teacherId", teacher.id.toString())
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing child views and then calling destroy releases the web view's resources along
        // with the fragment's view.
        view!!.findViewById<NoScrollerWebView>(R.id.mCourseDetailView).removeAllViews()
        view!!.findViewById<NoScrollerWebView>(R.id.mCourseDetailView).destroy()
    }

    override fun getLayoutResId() = R.layout.cur_coursesub_frag
}
