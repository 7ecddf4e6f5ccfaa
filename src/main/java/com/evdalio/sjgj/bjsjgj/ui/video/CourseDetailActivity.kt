/*
 * Shows one course's details. The course id comes from the launching intent, `mViewModel` is asked
 * for the details, and each response goes to `CourseDetailStartObserver`, which refills
 * `fragmentList` and calls `notifyDataSetChanged` on the pager adapter. The two pager pages start
 * as placeholders built from null and are rebuilt once data arrives. A `RefreshCourseEvent` sets
 * `isRefresh` and reloads the same course, so the observer then drops only the catalog page. The
 * `Jzvd` player is paused and resumed with the activity, and an accelerometer listener stays
 * registered only while the activity is resumed.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.jzvd.Jzvd

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.getSensorManager
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.isVisible
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.visible
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshCourseEvent

import kotlinx.android.synthetic.main.course_detail_act.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Router("courses/:courseId")
class CourseDetailActivity : BaseVMActivity<CourseDetailViewModel>() {

    companion object {
        const val COURSE_ID = "courseId"
    }

    /**
     * Set by `onRefreshCourse` and cleared by the observer. It decides whether the observer
     * removes only catalog fragments or every fragment.
     */
    var isRefresh = false
    /**
     * The adapter reads this list directly and the observer clears and refills it. Its order must
     * match `titleList`: introduce first, catalog second.
     */
    val fragmentList = arrayListOf<Fragment>()

    private val titleList = arrayOf(
            R.string.course_introduce,
            R.string.course_catalog)

    /**
     * Lazy because the intent can't be read while fields are being initialised.
     */
    val id: String by lazy { intent.getStringExtra(COURSE_ID) }

    /**
     * Placeholder pages, so the pager has two items before any data loads.
     */
    init {
        fragmentList.add(CourseIntroduceFrag.getInstance(null))
        fragmentList.add(CourseCatelogFrag.getInstance(null))
    }

    override fun initData() {

    }

    override fun providerVMClass() = CourseDetailViewModel::class.java

    override fun getLayoutResId() = R.layout.course_detail_act

    override fun initView() {
        tvTitle.text = getText(R.string.course_detail)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        initViewPager()
    }

    private fun initViewPager() {
        // With this behaviour only the visible page reaches the resumed state.
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            private var mChildCount = 0
            override fun getItem(position: Int) = fragmentList[position]
            override fun getCount() = fragmentList.size
            override fun getPageTitle(position: Int) = getString(titleList[position])
            //更新viewPager中的Fragment
            override fun getItemPosition(`object`: Any): Int {
                // `notifyDataSetChanged` sets `mChildCount` to `count`, for example 2. The next
                // two calls then return `POSITION_NONE`, so both pages are destroyed and rebuilt
                // from the refilled `fragmentList`. Later calls fall back to the default result.
                if (mChildCount > 0) {
                    mChildCount--
                    return POSITION_NONE
                }
                return super.getItemPosition(`object`)
            }

            override fun notifyDataSetChanged() {
                mChildCount = count
                super.notifyDataSetChanged()
            }
        }
        // Tab labels come from `getPageTitle`.
        tabLayout?.setupWithViewPager(viewPager)
    }

    override fun startObserve() {
        super.startObserve()
        // The loading indicator is dismissed by the observer on non-null data, or by `onError` or
        // `onFail`.
        showLoading()
        mViewModel.courseDetail(id)
        mViewModel.courseDetailResponse.observe(this, CourseDetailStartObserver(this))
    }

    fun setVideoData(url: String?, title: String?) {
        // A null or empty url shows a toast and leaves the cover image in place.
        if (url?.isNotEmpty() == true) {
            imgBg.gone()
            mVideoPlay.visible()
            mVideoPlay.setUp(url, title, 0)
            mVideoPlay.startVideo()
        } else toast("无效播放地址")
    }

    override fun onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    // 注册加速度传感器
    private val mSensorEventListener = Jzvd.JZAutoFullscreenListener()

    override fun onResume() {
        super.onResume()
        val sensorManager = getSensorManager(this)
        // Paired with the unregister in `onPause`, so the listener is active only while the screen
        // is resumed.
        sensorManager?.registerListener(mSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        try {
            // Resumes only a video left in the paused state, for example by `onPause`. Any
            // exception is only logged.
            if (mVideoPlay.isVisible && mVideoPlay.state == Jzvd.STATE_PAUSE) {
                mVideoPlay.mediaInterface.start()
                mVideoPlay.onStatePlaying()
            }
        } catch (e: Exception) {
            e.message?.logd()
        }
    }

    override fun onPause() {
        super.onPause()
        getSensorManager(this)?.unregisterListener(mSensorEventListener)
        try {
            if (mVideoPlay.isVisible) {
                mVideoPlay.mediaInterface.pause()
                mVideoPlay.onStatePause()
            }
        } catch (e: Exception) {
            e.message?.logd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in `onDestroy`.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
        EventBus.getDefault().unregister(this)
    }

    /**
     * `ASYNC` runs this handler on a background thread, so `courseDetail` is called off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onRefreshCourse(event: RefreshCourseEvent) {
        isRefresh = true
        mViewModel.courseDetail(id)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        onNetError(this, e) {

        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }
}
