/*
 * An activity runs continuous QR scanning and routes each decoded text to a page chosen by the
 * server's reply. initData writes the shared Symbol scan settings, initView loads a beep sound and
 * styles the scan view, and onStart attaches the result callback and starts the camera once CAMERA
 * permission is granted. Each result beeps, vibrates, turns off the flash, shows loading and
 * passes the text to scanQuery, whose reply arrives through qcodeResult. Loading is dismissed by
 * that observer or by onError or onFail, and onStop stops the camera while onDestroy releases the
 * sound pool.
 */
package com.evdalio.sjgj.bjsjgj.ui.scan

import android.Manifest
import android.annotation.TargetApi
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Vibrator

import androidx.lifecycle.Observer

import cn.bertsir.zbar.Qr.ScanResult
import cn.bertsir.zbar.Qr.Symbol
import cn.bertsir.zbar.ScanCallback
import cn.bertsir.zbar.utils.QRUtils

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.goToAppInfoPage
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.permission.PermissionRequest
import com.tellevel.androidutilktx.ext.permission.request
import com.github.mzule.activityrouter.annotation.Router
import com.google.android.material.snackbar.Snackbar
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.bookRegistration.BookRegistrationActivity
import com.evdalio.sjgj.bjsjgj.ui.listeningpractice.PrePlayingActivity

import kotlinx.android.synthetic.main.scan_frag.*

@Router("scan")
class ScanActivity : BaseVMActivity<ScanViewModel>() {

    /**
     * 声音池
     */
    private lateinit var soundPool: SoundPool

    override fun setStatusBar() {
        setTranslucentStatus()
        setStatusViewGone()
    }

    // Symbol settings are static fields, so they affect every scanner in the process; by their own
    // labels they turn on continuous scanning with a 3000 ms wait between scans.
    override fun initData() {
        // 设置导航栏
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        // Toolbar
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        //      扫码类型
        Symbol.scanType = 3
        //            false 全屏识别
        Symbol.is_only_scan_center = true
        //            自动缩放
        Symbol.is_auto_zoom = true
        //            是否启用双引擎识别
        Symbol.doubleEngine = true
        //            是否开启连扫
        Symbol.looperScan = true
        //            连扫间隔时间
        Symbol.looperWaitTime = 3000
        //            屏幕宽
        Symbol.screenWidth = QRUtils.getInstance().getScreenWidth(this@ScanActivity)
        //            屏幕高
        Symbol.screenHeight = QRUtils.getInstance().getScreenHeight(this@ScanActivity)
    }

    override fun initView() {
        //创建一个声音池
        soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
        //加载一组声音到声音池
        soundPool.load(this, R.raw.qrcode, 1)

        sv.setType(1)
        sv.setCornerColor(Color.parseColor("#E42E30"))
        sv.setLineSpeed(2000)
        sv.setLineColor(Color.parseColor("#E42E30"))
        sv.setScanLineStyle(1)

        tvRegBook.setOnClickListener {
            startActivity(Intent(this@ScanActivity,BookRegistrationActivity::class.java))
        }
    }

    private fun vibrate() {
        // 获手机震动
        val vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        // The pattern waits 0 ms, vibrates 50 ms, then has two zero-length steps, and repeat index
        // -1 plays it once.
        vibrator.vibrate(longArrayOf(0, 50, 0, 0), -1)
    }

    /**
     * 识别结果回调
     */
    private val resultCallback = (object : ScanCallback {
        override fun onScanResult(result: ScanResult) {
            // Sound ID 1 is the ID SoundPool gives the first load into this pool, the qrcode sound
            // from initView; a sound that has not finished loading does not play.
            soundPool.play(1, 1f, 1f, 0, 0, 1f)
            vibrate()
            cp?.setFlash(false)
            //处理扫描结果
            val text = result.content
            logd(text)
            showLoading()
            // The reply comes back through qcodeResult in startObserve, which dismisses the
            // loading shown just above.
            mViewModel.scanQuery(text)
        }
    })

    override fun startObserve() {
        super.startObserve()
        mViewModel.qcodeResult.observe(this, Observer {
            dismissLoading()
            // A type other than "1", "2" or "-1" only dismisses loading and leaves the scanner
            // open.
            when (it.type) {
                "1" -> {
                    startActivity(Intent(this, BrowserNormalActivity::class.java).apply {
                        putExtra("url", it.detail)
                    })
                }
                "2" -> {
                    toast(this, "音频")
                    val bundle = Bundle()
                    // The id is sent as a string and the free flag is fixed at "1".
                    bundle.putString("listenId", it.id.toString())
                    bundle.putString("free", "1")
                    startActivity(Intent(this, PrePlayingActivity::class.java).apply {
                        putExtras(bundle)
                    })
                }
                "-1" -> { // 未注册
                    startActivity(Intent(this,BookRegistrationActivity::class.java))
                }
            }
        })
    }

    override fun getLayoutResId() = R.layout.scan_frag

    override fun onStart() {
        super.onStart()
        // The callback is attached again on every start, because onStop stops the camera each time
        // the screen goes away.
        cp?.setScanCallback(resultCallback)
        // A denial closes the activity, a rationale shows a snackbar that retries the request, and
        // never-ask-again offers the app's settings page.
        request(this, Manifest.permission.CAMERA) {
            onGranted {
                cp?.start()
            }
            onDenied {
                finish()
            }
            onShowRationale {
                // rationale_hint is a format string whose placeholder takes the camera label.
                val rationale = String.format(
                    getText(R.string.rationale_hint).toString(),
                    "摄像头"
                )
                showRationale(rationale, it)
            }
            onNeverAskAgain {
                Snackbar.make(
                    flScan,
                    String.format(
                        getText(R.string.never_ask_hint).toString(),
                        "摄像头"
                    ),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction("确定") {
                        goToAppInfoPage()
                    }.show()
            }
        }
    }

    // The camera is let go while the screen is away; onStart takes it again
    override fun onStop() {
        super.onStop()
        cp?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the pool cannot play, so no scan result may arrive after destroy.
        soundPool.release()
    }

    override fun providerVMClass(): Class<ScanViewModel>? = ScanViewModel::class.java
    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        // The lambda passed to onNetError is left empty.
        onNetError(this,e){
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(this, failMsg)
    }

    @TargetApi(23)
    fun showRationale(rationale: String, request: PermissionRequest) {
        Snackbar.make(flScan, rationale, Snackbar.LENGTH_INDEFINITE)
            .setAction("确定") {
                request.retry()
            }.show()
    }
}
