/*
 * Shows a video course's introduction (name, price or free label, rating and buyer count,
 * description, lecturer card and HTML detail) from a CourseDetail passed in the fragment
 * arguments. getInstance stores the object as a Serializable argument, and initView reads it back
 * and fills the views. initView also wires the lecturer row to open OnlineMasterActivity with the
 * teacher id, and the like icon to ask the view model to star the course. startObserve handles the
 * star response by marking the icon liked and showing the star count plus one. The loading dialog
 * shown on the like click is dismissed on success, on failure or on error.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.visible
import com.bumptech.glide.Glide
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.CourseDetail
import com.evdalio.sjgj.bjsjgj.model.bean.FamousTeacher
import com.evdalio.sjgj.bjsjgj.model.bean.VideoCourse
import com.evdalio.sjgj.bjsjgj.ui.mine.CircleImageView
import com.evdalio.sjgj.bjsjgj.ui.onlinemaster.OnlineMasterActivity
import com.evdalio.sjgj.bjsjgj.widget.NoScrollerWebView

import java.io.Serializable

class CourseIntroduceFrag : BaseVMFragment<CourseIntroduceViewModel>() {

    /**
     * Stays null until initView finds a CourseDetail in the arguments; startObserve reads it again
     * to rebuild the rating text.
     */
    private var courseObj: CourseDetail? = null

    companion object {
        const val COURSEOBJ = "courseObj"

        /**
         * With a null courseDetail no arguments bundle is set, so initView leaves courseObj null
         * and fills no view.
         */
        fun getInstance(courseDetail: CourseDetail?): CourseIntroduceFrag {
            return CourseIntroduceFrag().apply {
                courseDetail?.run {
                    val bundle = Bundle().apply {
                        putSerializable(COURSEOBJ, this@run)
                    }
                    arguments = bundle
                }
            }
        }
    }


    override fun initView() {
        // The type check guards the cast on the next line; a missing key or a value of another
        // type leaves courseObj null.
        if (arguments?.getSerializable(COURSEOBJ) is CourseDetail)
            courseObj = arguments?.get(COURSEOBJ) as CourseDetail
        courseObj?.let {
            val course: VideoCourse? = it.course
            val famousTeacher: FamousTeacher? = it.teacher
            requireView().findViewById<TextView>(R.id.tvCourseName).text = course?.name
            it.course?.run {
                // A salemode of 1 shows the price and shows the special price label only when the
                // detail's ifpromotion is set; 2 writes the free text into the special price
                // label; any other value leaves both views as the layout has them.
                if (salemode == 1) {
                    if (it.ifpromotion) {
                        requireView().findViewById<TextView>(R.id.tvSpecialPrice).text = getText(R.string.special_price)
                        requireView().findViewById<TextView>(R.id.tvSpecialPrice).visible()
                    } else {
                        requireView().findViewById<TextView>(R.id.tvSpecialPrice).gone()
                    }
                    // price goes through toString before formatting, so the course_price string
                    // always receives it as text, whatever its type.
                    requireView().findViewById<TextView>(R.id.tvCoursePrice).text = String.format(getText(R.string.course_price).toString(), price.toString())

                } else if (salemode == 2) {
                    requireView().findViewById<TextView>(R.id.tvSpecialPrice).text = getText(R.string.free)
                }
            }
            // The star count and the buyer count fill the placeholders of people_feel_good in that
            // order.
            requireView().findViewById<TextView>(R.id.tvUsed).text = String.format(getText(R.string.people_feel_good).toString(), course?.star, course?.buynum)
            requireView().findViewById<TextView>(R.id.tvCourseIntroduce).text = course?.subject
            // Needs the fragment to be attached, since activity is asserted non-null here.
            Glide.with(activity!!).load(famousTeacher?.faceimg).into(requireView().findViewById<CircleImageView>(R.id.ImgLecturer))
            requireView().findViewById<TextView>(R.id.tvLectureName).text = famousTeacher?.name
            requireView().findViewById<TextView>(R.id.tvBachelor).text = famousTeacher?.subject
            requireView().findViewById<NoScrollerWebView>(R.id.mCourseDetailView).loadDataWithBaseURL(null, course?.detail, "text/html", "utf-8", null)
            // A click does nothing when the course has no teacher or the fragment has no activity.
            requireView().findViewById<LinearLayout>(R.id.llTeacher).setOnClickListener {
                famousTeacher?.let {
                    // The id is turned into a String, so OnlineMasterActivity receives teacherId
                    // as a string extra.
                    val pairs = arrayListOf<Pair<String, Any?>>("teacherId" to famousTeacher.id.toString())
                    activity?.let { context ->
                        val intent = Intent(context, OnlineMasterActivity::class.java)
                        // copy each pair into the intent extras by value type
                        for ((key, value) in pairs) {
                            // Branches are tested top to bottom and the first match wins, so a
                            // String is stored as a String and not as a CharSequence or
                            // Serializable; a null value matches no branch and is skipped.
                            when (value) {
                                is Int -> intent.putExtra(key, value)
                                is Byte -> intent.putExtra(key, value)
                                is Char -> intent.putExtra(key, value)
                                is Short -> intent.putExtra(key, value)
                                is Boolean -> intent.putExtra(key, value)
                                is Long -> intent.putExtra(key, value)
                                is Float -> intent.putExtra(key, value)
                                is Double -> intent.putExtra(key, value)
                                is String -> intent.putExtra(key, value)
                                is CharSequence -> intent.putExtra(key, value)
                                is Parcelable -> intent.putExtra(key, value)
                                is Array<*> -> intent.putExtra(key, value as Serializable)
                                is ArrayList<*> -> intent.putExtra(key, value as Serializable)
                                is Serializable -> intent.putExtra(key, value)
                                is BooleanArray -> intent.putExtra(key, value)
                                is ByteArray -> intent.putExtra(key, value)
                                is ShortArray -> intent.putExtra(key, value)
                                is CharArray -> intent.putExtra(key, value)
                                is IntArray -> intent.putExtra(key, value)
                                is LongArray -> intent.putExtra(key, value)
                                is FloatArray -> intent.putExtra(key, value)
                                is DoubleArray -> intent.putExtra(key, value)
                                is Bundle -> intent.putExtra(key, value)
                                is Intent -> intent.putExtra(key, value as Parcelable)
                            }
                        }
                        startActivity(intent)
                    }
                }
            }
            // An already starred course gets the liked icon and no click listener, so it cannot be
            // starred again from this view.
            if (it.ifstar) {
                requireView().findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.liked)
                requireView().findViewById<ImageView>(R.id.imgLike).setOnClickListener(null)
            } else {
                requireView().findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.like)
                requireView().findViewById<ImageView>(R.id.imgLike).setOnClickListener {
                    (activity as BaseActivity).showLoading()
                    // Requires a non-null course; the loading dialog shown here stays up until the
                    // star response observer, onFail or onError dismisses it.
                    mViewModel.star(course!!.id)
                }
            }


        }
    }


    override fun startObserve() {
        super.startObserve()
        // Bound to viewLifecycleOwner, so the observer stops when the fragment view is destroyed.
        mViewModel.starResponse.observe(viewLifecycleOwner, Observer {
            (activity as BaseActivity).dismissLoading()
            requireView().findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.liked)
            requireView().findViewById<ImageView>(R.id.imgLike).setOnClickListener(null)
            courseObj?.let {
                val course: VideoCourse? = it.course
                course?.run {
                    // One is added to the stored star count instead of reading a new one, so a
                    // course loaded with star 12 now shows 13; courseObj itself is not updated.
                    requireView().findViewById<TextView>(R.id.tvUsed).text = String.format(getText(R.string.people_feel_good).toString(), course.star + 1, course.buynum)
                }
            }
        })
    }

    /**
     * Clears the web view's children and destroys it when the fragment view is torn down, so the
     * page loaded in initView does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<NoScrollerWebView>(R.id.mCourseDetailView).removeAllViews()
        requireView().findViewById<NoScrollerWebView>(R.id.mCourseDetailView).destroy()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Dismissing the loading dialog is passed to onNetError as its callback instead of being
        // done directly.
        activity?.onNetError(e) {
            (activity as BaseActivity).dismissLoading()
        }
    }

    /**
     * Dismisses the loading dialog started by the like click and shows the failure message as a
     * toast.
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        (activity as BaseActivity).dismissLoading()
        activity?.toast(failMsg)
    }

    override fun providerVMClass(): Class<CourseIntroduceViewModel>? {
        return CourseIntroduceViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.course_introduce_frag
    }
}
