/*
 * Hosts the app's four main pages in a ViewPager and keeps them in step with a bottom RadioGroup
 * through the shared index mCurrent. It shows a consent dialog until the user agrees; agreeing
 * requests permissions. While observers are being set up, it uploads device info, checks for an
 * update and refreshes the stored user. ViewModel LiveData results come back to observers that
 * save the user and post a RefreshEvent, or open the update dialog. A second back press within two
 * seconds of the first stops the media service, kills the ":remote" process and finishes all
 * activities.
 */
package com.evdalio.sjgj.bjsjgj.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.core.lifecycle.KtxHandler
import com.tellevel.androidutilktx.core.lifecycle.KtxManager
import com.tellevel.androidutilktx.ext.getAppMetaData
import com.tellevel.androidutilktx.ext.getOsVersion
import com.tellevel.androidutilktx.ext.getVersionCode
import com.tellevel.androidutilktx.ext.getVersionName
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.loge
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.getActivityManager
import com.tellevel.androidutilktx.ext.listener.onPageSelected
import com.tellevel.androidutilktx.ext.permission.request
import com.tellevel.androidutilktx.ext.permission.PermissionRequest
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.github.mzule.activityrouter.annotation.Router
import com.google.android.material.snackbar.Snackbar
import com.torlavo.SJEDUCATION.ui.mine.MineFrag
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.download.UpdateManager
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.model.bean.TerminalInfoEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VersionEntity
import com.evdalio.sjgj.bjsjgj.service.MediaPlayer
import com.evdalio.sjgj.bjsjgj.ui.home.HomeFragment
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.ListeningPracticeFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.ReciteWordsFrag
import com.evdalio.sjgj.bjsjgj.ui.scan.ScanActivity
import kotlinx.android.synthetic.main.activity_main.*

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView

/**
 * Registers this activity under four route names; the page shown first always comes from mCurrent,
 * which starts at 0.
 */
@Router(value = ["home", "content", "listen", "mine"])
class MainActivity : BaseVMActivity<MainViewModel>() {
    /** 上次按下返回键的时间*/
    private var exitTime: Long = 0
    /**
     * Index of the selected page, 0 to 3, matching the order of fragmentList, titleList and the
     * radio ids; each radio check sets it, and initViewPager reads it to pick the first page.
     */
    private var mCurrent: Int = 0
    /**
     * Runs at most once: the next onResume calls it and then clears it.
     */
    private var onLoginCallbackListener: OnLoginCallbackListener? = null

    fun setOnLoginCallbackListener(listener: OnLoginCallbackListener?) {
        onLoginCallbackListener = listener
    }
    /**
     * Its order must match titleList, because getItem indexes this list by position while getCount
     * returns titleList.size.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val titleList = arrayOf(
        R.string.title_home,
        R.string.title_recite_words,
        R.string.title_listening_practice,
        R.string.title_mine
    )

    /**
     * Although lazy, all four fragments are created together with the activity, because the init
     * block reads each one.
     */
    private val homeFragment by lazy {
        HomeFragment()
    }
    private val reciteWordsFrag by lazy {
        ReciteWordsFrag()
    }
    private val listeningPracticeFrag by lazy {
        ListeningPracticeFrag()
    }
    private val mineFrag by lazy {
        MineFrag()
    }

    /**
     * Runs at construction, before initData, so the adapter finds all four fragments in place.
     */
    init {
        fragmentList.add(homeFragment)
        fragmentList.add(reciteWordsFrag)
        fragmentList.add(listeningPracticeFrag)
        fragmentList.add(mineFrag)
    }

    override fun initData() {
        initViewPager()
    }

    /**
     * Reloads the user from preferences on each resume, so a login made on another screen is
     * picked up before the pending callback runs.
     */
    override fun onResume() {
        super.onResume()
        App.CURRENT_USER = getSpValue(Constants.USER, null)
        onLoginCallbackListener?.onCallBack()
        onLoginCallbackListener = null
    }

    private fun initViewPager() {
        // A limit of 4 keeps every page alive; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
        // the visible page is resumed.
        mViewPager.offscreenPageLimit = titleList.size
        mViewPager.adapter = object :
            FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return titleList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return getString(titleList[position])
            }
        }

        // Checking a radio here fires the listener in initView, which sets mCurrent to the same
        // index, so a swipe and a radio tap leave both in the same state.
        mViewPager.onPageSelected {
            when (it) {
                0 -> radioGroup.check(R.id.rb_home_page)
                1 -> radioGroup.check(R.id.rb_recite_words)
                2 -> radioGroup.check(R.id.rb_listenling_practice)
                3 -> radioGroup.check(R.id.rb_mine)
            }
        }
        mViewPager.currentItem = mCurrent
    }

    override fun initView() {
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_home_page -> mCurrent = 0
                R.id.rb_recite_words -> mCurrent = 1
                R.id.rb_listenling_practice -> mCurrent = 2
                R.id.rb_mine -> mCurrent = 3
            }
            // Passing false switches pages without the smooth-scroll animation.
            mViewPager.setCurrentItem(mCurrent, false)
        }
        btn_scan.setOnClickListener {
            startActivity(Intent(this, ScanActivity::class.java))
        }
        // The flag defaults to true, so the dialog appears on first launch and on each launch
        // until the user agrees.
        if (getSpValue(Constants.IS_SHOW_DIALOG, true)) {
            alert {
                title = ""
                customView {
                    val customView = View.inflate(this@MainActivity, R.layout.alert_custom_view, null)
                    // The custom view is added with a fixed size of 100 by 100 pixels.
                    addView(customView, ViewGroup.LayoutParams(100, 100))
                    customView.findViewById<TextView>(R.id.tvLink).apply {
                        text = Html.fromHtml(
                            "您可以通过阅读完整的<a href=\"http://www.agreement.example/agreement/user_reg.aspx\">" +
                                    "《示例教育用户注册协议》</a>和<a href=\"http://www.agreement.example/agreement/user_private.aspx\">" +
                                    "《示例教育用户隐私协议》</a>来了解详细信息。"
                        )
                        movementMethod = LinkMovementMethod.getInstance()
                    }
                }
                // Clears the flag before requesting permissions, so this dialog does not come back
                // on later launches.
                positiveButton("同意") {
                    putSpValue(Constants.IS_SHOW_DIALOG, false)
                    requestPerssion()
                }
                // Declining leaves the flag set, so the dialog shows again on the next launch.
                negativeButton("不同意") {
                    KtxManager.finishAllActivity()
                }
            }.show()
        }
    }

    /**
     * 请求权限
     */
    fun requestPerssion() {
        // The result callback is empty, so granted and denied results are handled the same way.
        request(
            arrayOf(
                READ_PHONE_STATE, CAMERA,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE

            )
        ) {

        }
        // Runs right after the request is made, without waiting for the user's answer.
        App.CURRENT_APP?.initUmengConfig()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.uploadInfoSuccess.observe(this, Observer {  })
        // The response replaces the stored user, so the token of the old user is copied onto the
        // new object before it is saved; this needs CURRENT_USER to be non-null, which the check
        // before getUserInfo below ensures.
        mViewModel.userInfoResponse.observe(this, Observer {
            if (null != it) {
                val token = App.CURRENT_USER!!.token
                App.CURRENT_USER = it
                it.token = token
                putSpValue(Constants.USER, it)
                EventBus.getDefault().post(RefreshEvent())
            }
        })

        /**
         * 版本更新 监听返回值
         */
        mViewModel.checkUpdateResponse.observe(this, Observer {
            // Null responses are ignored; any other response opens the update notice.
            it?.let {
                UpdateManager(this).showNoticeDialog(it)
            }
        })
        // 上传终端类型
        val terminalInfoEntity = TerminalInfoEntity()
        // Device details come from Build constants and the package version name.
        terminalInfoEntity.platform = Constants.PLATFORM
        terminalInfoEntity.brand = android.os.Build.MANUFACTURER
        terminalInfoEntity.model = android.os.Build.MODEL
        terminalInfoEntity.os = getOsVersion(this)
        terminalInfoEntity.version = getVersionName(this)
        terminalInfoEntity.pushid = "huawei"
        mViewModel.uploadTerminal(terminalInfoEntity)

        /**
         * 版本更新
         */
        val versionEntity = VersionEntity()
        // The channel comes from manifest meta-data; if it is missing, appchannel is left unset.
        val channel = getAppMetaData(this, "UMENG_CHANNEL")
        if (channel != null) {
            "channel>>>>$channel".logd()
            versionEntity.appchannel = channel.toString()
        }
        // The server compares the version code, narrowed to Int.
        versionEntity.appversion = getVersionCode(this).toInt()
        mViewModel.checkUpdate(versionEntity)

        // After 500 ms, the user info is fetched only if a user is logged in; the Handler callback
        // just returns true.
        KtxHandler(this, Handler.Callback {
            true
        }).postDelayed(Runnable {
            if (App.CURRENT_USER != null) {
                mViewModel.getUserInfo()
            }
        }, 500L)
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun showRationale(rationale: String, request: PermissionRequest) {
        Snackbar.make(mViewPager, rationale, Snackbar.LENGTH_INDEFINITE)
            .setAction("确定") {
                request.retry()
            }
            .show()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Passes the error to onNetError with an empty handler, after the base class's handling.
        onNetError(e) { }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        // An empty failure message shows no toast.
        if (failMsg.isNotEmpty()) {
            toast(failMsg)
        }
    }

    /**
     * 重写 onKeyDown() 方法，监听按下的是否是返回键，是的话再去判断是否两次按下的时间超出了 2 秒
     * @param keyCode
     * @param event
     * @return
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode === KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast. For example, a
            // press at 10000 ms records 10000; a press at 11500 is 1500 ms later, which is within
            // 2000, so the app exits; a press at 12500 is 2500 ms later, so it shows the toast
            // again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast(getText(R.string.press_again_exit_app).toString())
                exitTime = System.currentTimeMillis()
            } else {
                MediaPlayer.exitService()
                val am = getActivityManager(this)
                val runningAppProcesses = am?.runningAppProcesses
                if (runningAppProcesses != null) {
                    for (procInfo in runningAppProcesses) {
                        // Only a process whose name exactly equals the package name plus ":remote"
                        // is killed.
                        if (procInfo != null && procInfo.processName.contentEquals(packageName + ":remote")) {
                            procInfo.processName.toString().logd()
                            procInfo.pid.toString().logd()
                            killProcessByPid(procInfo.pid)
                        }
                    }
                }
                KtxManager.finishAllActivity()
            }
            // The back press is consumed in both branches, so the default finish never runs here.
            return true
        }
        // The menu key is consumed and does nothing.
        if (keyCode === KeyEvent.KEYCODE_MENU) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 关闭进程
     */
    private fun killProcessByPid(pID: Int) {
        // Sends signal 9 through a shell command; waitFor blocks the calling thread until the
        // command exits, and a nonzero status is only logged.
        val command = "kill -9 $pID\n"
        val runtime = Runtime.getRuntime()
        try {
            val proc = runtime.exec(command)
            val stat = proc.waitFor()
            if (stat != 0) {
                ("exit value = " + proc.exitValue()).loge()
            }
        } catch (e: IOException) {
            // Errors are printed and not rethrown, so finishAllActivity still runs afterwards.
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun providerVMClass(): Class<MainViewModel>? = MainViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_main
}
