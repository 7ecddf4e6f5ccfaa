/*
 * Shows one lesson: it asks the view model for the lesson detail, loads the cover image, and then
 * either opens a listening screen or plays the video inline, depending on the launch flag and the
 * lesson type. The same response also rebuilds the two tab fragments, which show the current
 * course and the lesson catalog. startObserve issues the first request, and a RefreshCourseEvent
 * repeats it, so every response passes through the same observer. The pager adapter's counter
 * makes existing pages be recreated once the fragment list is swapped. Lifecycle callbacks pair
 * the accelerometer listener with video pause and resume, and EventBus registration happens in
 * onCreate and onDestroy.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import cn.jzvd.Jzvd
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.getSensorManager
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.isVisible
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.visible
import com.bumptech.glide.Glide
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshCourseEvent
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity
import kotlinx.android.synthetic.main.video_playing_act.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The :courseId and :id placeholders have the same names as the COURSEID and ID extra keys
 * declared below.
 */
@Router("coursedetail/:courseId/:id")
class VideoPlayingActivity:BaseVMActivity<VideoPlayingViewModel>() {

    companion object {
        const  val ID="id"
        const  val COURSEID="courseId"
        const  val PLAYING="playing"
        const val LESSONNAME="lessonname"
    }

    override fun getLayoutResId(): Int {
        return R.layout.video_playing_act
    }

    override fun initData() {

    }

    private val fragmentList=ArrayList<Fragment>()

    /**
     * Read lazily from the intent, so it is null when the extra is absent, and is passed unchanged
     * to lessonDetail.
     */
    val id by lazy {
        intent.getStringExtra(ID)
    }

    val courseId by lazy {
        intent.getStringExtra(COURSEID)
    }

    /**
     * Defaults to false, in which case a response only sets the image and tabs and nothing is
     * started.
     */
    private val palying by lazy {
        intent.getBooleanExtra(PLAYING,false)
    }

    private val lessonName by lazy {
        intent.getStringExtra(LESSONNAME)
    }

    /**
     * Indexed by page position, so the order must match fragmentList: current course first,
     * catalog second.
     */
    private val titleList= arrayOf(R.string.cur_course,R.string.course_catalog)


    /**
     * Placeholder fragments built with null give the pager two pages before any response arrives;
     * the observer replaces both.
     */
    init {
        fragmentList.add(CurCourseSubFrag.getInstance(null))
        fragmentList.add(LessonsCatelogFrag.getInstance(null))
    }

    override fun initView() {
        tvTitle.text=getText(R.string.cur_detail)
        tvTitle.text=lessonName
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        initViewPager()
    }
    private fun initViewPager() {
        viewPager.adapter =object : FragmentStatePagerAdapter(supportFragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return getString(titleList[position])
            }

            // Counts how many more getItemPosition calls should answer POSITION_NONE.
            private var mChildCount=0

            override fun getItemPosition(obj: Any): Int {
                // Example: after notifyDataSetChanged with two pages, mChildCount is 2, so the
                // next two queries return POSITION_NONE. The pager then drops both old pages and
                // calls getItem again, which picks up the new fragments. Later queries fall back
                // to the default answer.
                if (mChildCount>0){
                    mChildCount--
                    return POSITION_NONE
                }
                return super.getItemPosition(obj)
            }
            override fun notifyDataSetChanged() {
                mChildCount=count
                super.notifyDataSetChanged()
            }
        }

        tabLayout?.setupWithViewPager(viewPager)
    }

    override fun startObserve() {
        super.startObserve()
        showLoading()
        // The request is sent before the observer is attached; LiveData still delivers its latest
        // value once this observer becomes active.
        mViewModel.lessonDetail(id,courseId)
        mViewModel.lessonDetailResponse.observe(this, Observer { response->
            response?.let {
                dismissLoading()
                Glide.with(this).load(it.lesson.img).into(imgBg)
                if (palying) {
                    // Type 2 opens PrePlayingActivity with listenId and courseid extras, and type
                    // 3 plays inline. Any other type only updates the image and tabs.
                    if (it.lesson.lessontype==2){
                        var bundle=Bundle()
                        bundle.putString("listenId",it.lesson.`id`.toString())
                        bundle.putString("courseid",courseId.toString())
                        startActivity(Intent(this,PrePlayingActivity::class.java).apply {
                            putExtras(bundle)
                        })

                    }else if (it.lesson.lessontype==3) {
                        setVideoData(it.lesson.videoUrl,it.lesson.title)
                    }
                }
                // Removes every fragment the support manager holds, so old pages are not kept
                // alongside the new instances. The commit runs asynchronously before the list swap
                // below.
                if (viewPager.adapter != null) {
                    val fm = supportFragmentManager
                    //移除之前的fragment
                    val ft = fm.beginTransaction()
                    val fragmentList =fm.fragments
                    if ( fragmentList != null &&  !fragmentList.isEmpty()) {
                        for (f in  fragmentList) {
                            ft.remove(f)
                        }
                    }
                    ft.commit()
                }
                // This is the activity's fragmentList; the local val of the same name only shadows
                // it inside the block above.
                fragmentList.clear()
                fragmentList.add(CurCourseSubFrag.getInstance(it))
                fragmentList.add(LessonsCatelogFrag.getInstance(it.lessons))
                // Resets mChildCount through the overridden notifyDataSetChanged, so both pages
                // get rebuilt.
                viewPager.adapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * Does nothing for a null or empty url; otherwise it swaps the cover image for the player and
     * starts playback.
     */
    fun setVideoData(url: String?,title:String?) {
        url?.let {
            if (it.isNotEmpty()) {
                imgBg.gone()
                mVideoPlay.visible()
                mVideoPlay.setUp(url, title)
                mVideoPlay.startVideo()

            }

        }

    }

    /**
     * When Jzvd.backPress reports that the player handled the press, the activity is not closed.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Accelerometer listener that drives the player's automatic fullscreen; it is registered only
     * between onResume and onPause.
     */
    private val mSensorEventListener = Jzvd.JZAutoFullscreenListener()
    override fun onResume() {
        super.onResume()
        //注册监听
        getSensorManager()?.registerListener(mSensorEventListener, getSensorManager()?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        try {
            // Only a visible, paused player is restarted. Exceptions are logged and swallowed so
            // the lifecycle call still completes.
            if (mVideoPlay.isVisible && mVideoPlay.state == Jzvd.STATE_PAUSE) {
                mVideoPlay.mediaInterface.start()
                mVideoPlay.onStatePlaying()
            }
        }catch (e:Exception){
            e.message?.logd()
        }

    }

    override fun onPause() {
        super.onPause()
        getSensorManager()?.unregisterListener(mSensorEventListener)
        try {
            // Any visible player is paused, which leaves it in the paused state that onResume
            // looks for.
            if (mVideoPlay.isVisible) {
                mVideoPlay.mediaInterface.pause()
                mVideoPlay.onStatePause()
            }
        }catch (e:Exception){
            e.message?.logd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()

        EventBus.getDefault().unregister(this)

    }
    /**
     * Runs on the posting thread and reloads the same lesson; the observer then rebuilds the tabs.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onRefreshCourse(event: RefreshCourseEvent) {
        showLoading()
        mViewModel.lessonDetail(id,courseId)
    }


    override fun onError(e: Throwable) {
        super.onError(e)
        // The loading indicator from startObserve or onRefreshCourse is dismissed on both the
        // error path and the fail path.
        dismissLoading()
        onNetError(this,e){

        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }

    /**
     * The view model class handed to the base activity, whose mViewModel this screen uses.
     */
    override fun providerVMClass(): Class<VideoPlayingViewModel>? {
        return VideoPlayingViewModel::class.java
    }
}
