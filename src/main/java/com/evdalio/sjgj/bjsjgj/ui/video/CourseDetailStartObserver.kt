/*
 * Applies a loaded course to `CourseDetailActivity`. For each non-null value it removes old pager
 * fragments in one `FragmentManager` transaction, replaces `fragmentList` with introduce and
 * catalog pages built from the data, and notifies the adapter so that its counter rebuilds the
 * pages. On a refresh only `CourseCatelogFrag` instances are removed and `isRefresh` is reset;
 * otherwise every fragment the manager holds is removed. It also sets the buy button's text and
 * click action from `iforder`. A null value is ignored, so the loading indicator stays up.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.CourseDetail
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity

import kotlinx.android.synthetic.main.course_detail_act.*

class CourseDetailStartObserver(private val activity: CourseDetailActivity) : Observer<CourseDetail> {

    override fun onChanged(it: CourseDetail?) {
        if (it != null) {
            activity.dismissLoading()
            Glide.with(activity).load(it.course.img).into(activity.imgBg)
            when {
                activity.isRefresh -> {
                    if (activity.viewPager?.adapter != null) {
                        /*先移除已添加的目录页*/
                        val fm = activity.supportFragmentManager
                        val fragmentTransaction = fm.beginTransaction()
                        val fragments = fm.fragments
                        if (fragments.isNotEmpty()) {
                            fragments.forEach { f ->
                                if (f is CourseCatelogFrag) fragmentTransaction.remove(f)
                            }
                        }
                        // `commit` schedules the removal rather than running it at once.
                        fragmentTransaction.commit()
                    }
                    activity.isRefresh = false
                }
                else -> {
                    if (activity.viewPager?.adapter != null) {
                        /*先移除所有已添加的页面*/
                        val fm = activity.supportFragmentManager
                        val fragmentTransaction = fm.beginTransaction()
                        val fragments = fm.fragments
                        if (fragments.isNotEmpty()) {
                            // This removes every fragment held by the manager, not only the pager
                            // pages.
                            fragments.forEach { f -> fragmentTransaction.remove(f) }
                        }
                        fragmentTransaction.commit()
                    }
                }
            }
            // Must run before `notifyDataSetChanged`, because the adapter's `getItem` and
            // `getCount` read this list.
            activity.fragmentList.clear()
            activity.fragmentList.add(CourseIntroduceFrag.getInstance(it))
            activity.fragmentList.add(CourseCatelogFrag.getInstance(it.lessons))
            activity.viewPager.adapter?.notifyDataSetChanged()
            // The listener captures this emission's course and is replaced on each new value. If
            // the course is bought, the first lesson's screen opens; otherwise the buy page opens
            // with `Constants.buy_center` followed by the course id.
            activity.tvBuyNow.setOnClickListener { _ ->
                if (it.iforder) {/*开始学习/已购买*/
                    val bundle = Bundle()
                    bundle.putString("courseId", activity.id)
                    when {
                        // A course with no lessons does nothing on tap.
                        it.lessons.isNotEmpty() -> {
                            // Only types 3 and 2 start a screen; other types do nothing.
                            val lesson = it.lessons[0]
                            when (lesson.lessontype) {
                                3 -> {
                                    bundle.putString("id", lesson.id.toString())
                                    bundle.putBoolean("playing", true)
                                    bundle.putString("lessonname", lesson.title)
                                    bundle.putBoolean("playing", true)
                                    activity.startActivity(Intent(activity, VideoPlayingActivity::class.java).putExtras(bundle))
                                }
                                2 -> {/*听力课*/
                                    val listenBundle = Bundle()
                                    listenBundle.putString("listenId", lesson.id.toString())
                                    listenBundle.putString("courseid", activity.id)
                                    activity.startActivity(Intent(activity, PrePlayingActivity::class.java).putExtras(listenBundle))
                                }
                            }
                        }
                    }
                } else activity.startActivity(Intent(activity, BrowserNormalActivity::class.java).putExtra("url", Constants.buy_center + activity.id))
            }
            when {
                // The label follows the same `iforder` flag as the click action above.
                it.iforder -> activity.tvBuyNow.text = activity.getText(R.string.start_study)
                else -> activity.tvBuyNow.text = activity.getText(R.string.buy_now)
            }
        }
    }
}
