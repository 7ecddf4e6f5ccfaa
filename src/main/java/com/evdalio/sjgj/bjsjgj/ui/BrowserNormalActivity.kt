/*
 * Shows the page named by the intent's URL extra in a WebView, with a toolbar that takes the
 * page's title and a progress bar that follows loading. When that page's host matches one of the
 * app's server hosts, the activity puts the user's token in a cookie and exposes JavaScript
 * handlers for WeChat pay, Alipay, share and login. Each handler stores its callback in the shared
 * callbackFunc, and the payment result listeners later answer it with a JSCallBack serialized to
 * JSON. Long-pressing an image opens a dialog that downloads it on a worker thread, copies it into
 * the camera folder and reports back through ktxHandler. File choosing and the activity result it
 * produces are handed to WebCameraHelper.
 */
package com.evdalio.sjgj.bjsjgj.ui

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.core.lifecycle.KtxHandler
import com.tellevel.androidutilktx.ext.Md5Utils
import com.tellevel.androidutilktx.ext.fromL
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.permission.PermissionRequest
import com.tellevel.androidutilktx.ext.toast
import com.bumptech.glide.Glide
import com.github.mzule.activityrouter.annotation.Router
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.MimeTypeMap
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshCourseEvent
import com.evdalio.sjgj.bjsjgj.jsbridge.BridgeWebViewClient
import com.evdalio.sjgj.bjsjgj.jsbridge.CallBackFunction
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import com.evdalio.sjgj.bjsjgj.pay.alipay.AlipayUtils
import com.evdalio.sjgj.bjsjgj.pay.alipay.PayResult
import com.evdalio.sjgj.bjsjgj.pay.wxpay.WXOrderBean
import com.evdalio.sjgj.bjsjgj.pay.wxpay.WXPay
import com.evdalio.sjgj.bjsjgj.pay.wxpay.WXPayCallback
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.utils.WebCameraHelper
import com.evdalio.sjgj.bjsjgj.widget.AlertCustomDialog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.browser_act.*
import org.greenrobot.eventbus.EventBus

/**
 * Reachable through the router under "webCtrl"; the page address is read from the extra keyed by
 * URL.
 */
@Router("webCtrl")
class BrowserNormalActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.browser_act
    }

    companion object {
        const val URL = "url"
        const val AUTHORIZATION = "Authorization"
    }


    /**
     * Only one JS callback is held, so the WeChat and Alipay results answer whichever bridge
     * handler ran last; a share or login call made during a payment takes over the reply.
     */
    var callbackFunc: CallBackFunction? = null
    private var mWXPay: WXPay? = null
    /**
     * Built on the first image long press and reused afterwards; its save button reads dialogUrl
     * when tapped instead of capturing an address.
     */
    private var alertCustomDialog: AlertCustomDialog? = null
    // The image the dialog saves: the last one long-pressed
    private var dialogUrl: String? = null

    /**
     * initWxConfig runs before registerHandler, so mWXPay is set before any page can reach
     * sj_wxpay, whose handler dereferences it with !!.
     */
    override fun initView() {

        mToolbar.title = getString(R.string.is_loading)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        initWebView()
        initWxConfig()
        // The payment and login handlers serve the app's own pages only
        if (isOwnPage()) registerHandler()

    }

    override fun initData() {
        mToolbar.setNavigationOnClickListener { this.onBackPressed() }
        val url = intent?.extras?.getString(URL)
        // The user's token goes to the app's own server only
        if (isOwnPage()) syncCookie(url!!)
        webView.loadUrl(url)

    }

    private fun isOwnPage() = Uri.parse(intent?.extras?.getString(URL)).host in listOf(SjgjService.BASE_URL, Constants.CURENV).map { Uri.parse(it).host }

    private fun syncCookie(url: String) {
        try {
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.apply {
                setAcceptCookie(true)
                // Every stored cookie is cleared first, so the WebView then carries only the
                // single Authorization=<token> cookie set below for this url.
                removeSessionCookie()
                removeAllCookie()
            }
            val value = String.format("%s=%s", AUTHORIZATION, App.CURRENT_USER?.token)
            cookieManager.setCookie(url, value)
            // Persists the cookie before initData calls loadUrl; fromL() selects
            // CookieManager.flush, otherwise the older CookieSyncManager.sync is used.
            if (fromL()) {
                cookieManager.flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            toast("异常")
        }


    }

    private fun initWebView() {

        progressBar.progressDrawable = resources.getDrawable(R.drawable.color_progressbar)
        webView.run {
            webViewClient = object : BridgeWebViewClient(this) {
                override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
                    super.onPageStarted(webView, s, bitmap)
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(webView: WebView?, s: String?) {
                    super.onPageFinished(webView, s)
                    progressBar.visibility = View.GONE
                }

            }

            webChromeClient = object : WebChromeClient() {
                // Only the bar's value follows the load percentage; its visibility is driven by
                // onPageStarted and onPageFinished above.
                override fun onProgressChanged(webView: WebView, i: Int) {
                    super.onProgressChanged(webView, i)
                    progressBar.run { progress = i }
                    i.toString().logd("brower")
                }

                // A null title leaves the loading text set in initView.
                override fun onReceivedTitle(webView: WebView?, s: String?) {
                    super.onReceivedTitle(webView, s)
                    s?.run {
                        mToolbar.title = s
                    }

                }

                // A callback still pending from an earlier chooser is answered with null before
                // the new one replaces it. Returning true tells the WebView the app will deliver
                // the files, which arrive later through onActivityResult.
                override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                    "onShowFileChooser>>5.0以上".logd()
                    WebCameraHelper.instance?.run {
                        mUploadCallbackAboveL?.onReceiveValue(null)
                        mUploadCallbackAboveL = filePathCallback
                        uploadHeadImage(this@BrowserNormalActivity)
                    }
                    return true
                }

                // Single-Uri variant used by older WebView versions; the callback is stored in
                // mUploadMessage for WebCameraHelper to answer.
                override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                    "openFileChooser>>4.0以上".logd()
                    WebCameraHelper.instance?.run {
                        mUploadMessage = uploadMsg
                        uploadHeadImage(this@BrowserNormalActivity)
                    }
                }

            }
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    // Only plain images and linked images open the save dialog, and
                    // hitTestResult.extra then holds the image address. Both branches return
                    // false, so the press is not consumed and the WebView's own long-press
                    // handling still runs.
                    return if (webView.hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || webView.hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE) {
                        webView.hitTestResult.extra.logd("brower")
                        showDialog(webView.hitTestResult.extra)
                        false
                    } else {
                        false
                    }

                }
            })
        }


    }


    /**
     * Repeated long presses reuse one dialog: a showing dialog is dismissed and shown again, with
     * dialogUrl now pointing at the newest image.
     */
    private fun showDialog(url: String) {
        dialogUrl = url
        if (alertCustomDialog != null) {
            if (alertCustomDialog!!.isShowing) {
                alertCustomDialog!!.dismiss()
            }
        } else {
            alertCustomDialog = AlertCustomDialog(this)
                .setPositiveButton(resources.getString(R.string.save_img_gallery), View.OnClickListener {

                    showLoading()
                    // Glide's submit().get() blocks until the download ends, so it runs on a new
                    // thread. The outcome returns to the main thread as message 0 when saved, or 1
                    // on any exception.
                    Thread(Runnable {
                        try {
                            val file = Glide.with(this)
                                    .download(dialogUrl)
                                    .submit()
                                    .get()
                            saveImgToGallery(file)
                            ktxHandler.sendEmptyMessage(0)
                        } catch (e: Exception) {
                            ktxHandler.sendEmptyMessage(1)
                        }
                    }).start()
                })
        }

        alertCustomDialog!!.show()
    }

    /**
     * Runs on the worker thread from showDialog; any exception thrown here reaches that thread's
     * catch and becomes message 1.
     */
    fun saveImgToGallery(file: File) {

        val camera_path = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera"
        val dir = File(camera_path)
        if (!dir.exists()) {
            // mkdir creates only the last folder, so when DCIM is absent the output stream fails
            // below and the failure toast is shown.
            dir.mkdir()
        }
        // The name is the MD5 of the downloaded file's name plus ".jpg", so saving a file with the
        // same name again overwrites one gallery file rather than adding a copy.
        val savePicName = Md5Utils.string2MD5(file.name) + ".jpg"

        val saveFile = File(dir, savePicName)

        //读出
        FileInputStream(file).use { inputStream ->
            FileOutputStream(saveFile).use { outputStream ->
                val bytes = ByteArray(1024 * 8)
                var len = -1
                // Copies in 8 KB chunks until read returns -1; use closes both streams even when a
                // read or write throws.
                while ((inputStream.read(bytes).also { len = it }) != -1) {
                    outputStream.write(bytes, 0, len)
                }
                outputStream.flush()
            }
        }
        //保存成功
        val extension = MimeTypeMap.getFileExtensionFromUrl(saveFile.absolutePath)
        // A path ending in ".jpg" yields the extension "jpg", which the map turns into the MIME
        // type given to the scanner.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        val paths = arrayOfNulls<String>(1)
        for (i in 0..0) {
            paths[i] = saveFile.absolutePath
        }
        val mimeTypes = arrayOfNulls<String>(1)
        for (i in mimeTypes.indices) {
            mimeTypes[i] = mimeType
        }
        // Scanning makes the new file visible to gallery apps; the null listener means completion
        // is not awaited.
        MediaScannerConnection.scanFile(this, paths, mimeTypes, null)
    }

    /**
     * Receives the save outcome on the main thread: 0 and 1 both hide the loading view and toast,
     * and any other code returns false as unhandled.
     */
    var ktxHandler = KtxHandler(this, object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg!!.what) {
                0 -> {
                    dismissLoading()
                    toast("图片保存成功")
                    return true
                }
                1 -> {
                    dismissLoading()
                    toast("图片保存失败")
                    return true
                }
            }
            return false
        }
    })

    private fun registerHandler() {

        // Pages call in by these handler names and pass JSON text as data.
        webView.registerHandler("sj_wxpay") { data, function ->
            val wxOrderBean = Gson().fromJson(data, WXOrderBean::class.java)
            callbackFunc = function
            // When the WeChat API check fails no payment starts and nothing here answers the
            // stored callback.
            if (mWXPay!!.isSupportAPI()) {
                mWXPay!!.payWXOrder(wxOrderBean)
            }
        }
        webView.registerHandler("sj_alipay") { data, function ->
            callbackFunc = function
            var map = Gson().fromJson(data, Map::class.java) as Map<String, Any>
            // Payment starts only when the SignString value's text is non-empty; AlipayUtils
            // reports back to mHandler with SDK_PAY_FLAG.
            if (map["SignString"].toString().length > 0) {

                AlipayUtils.payByResult(this, map["SignString"].toString(), mHandler)
            }
        }
        // sj_share only records the callback.
        webView.registerHandler("sj_share") { data, function ->
            callbackFunc = function
        }
        // sj_login opens the login screen; nothing here answers the stored callback.
        webView.registerHandler("sj_login") { data, function ->
            callbackFunc = function
            startActivity(Intent(this, LoginAndRegsiterActivity::class.java))
        }

    }

    private fun initWxConfig() {
        mWXPay = WXPay.getInstance(this)
        // Result codes map to replies: ERR_OK posts RefreshCourseEvent and sends
        // {"code":0,"message":"支付成功"}, ERR_COMM sends code -1, ERR_USER_CANCEL sends -2, and any
        // other errCode sends nothing.
        mWXPay!!.setCallback(object : WXPayCallback {
            override fun wxPayCallback(resp: BaseResp) {
                val code = resp.errCode
                Log.d("BrowserNormalActivity", resp.toString())
                when (code) {
                    BaseResp.ErrCode.ERR_OK -> {
                        EventBus.getDefault().post(RefreshCourseEvent())
                        callbackFunc?.run {
                            onCallBack(Gson().toJson(JSCallBack(0, "支付成功")))
                        }
                    }
                    BaseResp.ErrCode.ERR_COMM -> {
                        callbackFunc?.run {
                            onCallBack(Gson().toJson(JSCallBack(-1, "支付失败")))
                        }
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        callbackFunc?.run {
                            onCallBack(Gson().toJson(JSCallBack(-2, "取消支付")))
                        }
                    }
                }
            }
        })
    }

    /**
     * Only resultStatus "9000" takes the success branch, posting RefreshCourseEvent and replying
     * with code 0; every other status replies with -1, so there is no separate cancel code on this
     * path.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                AlipayUtils.SDK_PAY_FLAG -> {
                    val paymap = msg.obj as Map<String, String>
                    val payResult = PayResult(paymap)
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(RefreshCourseEvent())
                        callbackFunc?.run {
                            onCallBack(Gson().toJson(JSCallBack(0, "支付成功")))
                        }
                    } else {

                        callbackFunc?.run {
                            onCallBack(Gson().toJson(JSCallBack(-1, "支付失败")))
                        }
                    }
                }
            }
        }
    }


    /**
     * Back walks the page history first and closes the activity only when the WebView has none;
     * the toolbar's back icon uses the same path.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Forwards every result to WebCameraHelper, which answers the file callback stored by the
     * chooser hooks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ">>>>>>>>BrowserNormalActivity onActivityResult有回调".logd()
        super.onActivityResult(requestCode, resultCode, data)
        WebCameraHelper.instance?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

            WebCameraHelper.instance?.run {
                onDestory()
            }


        // A blank page is loaded and the view is removed from its parent before destroy() releases
        // it.
        webView?.run {
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            (this.parent as ViewGroup).removeView(this)
            destroy()
        }
    }

    /**
     * Gson writes it as {"code":...,"message":...}, the shape every JS reply takes.
     */
    data class JSCallBack(val code: Int, val message: String)


    /**
     * The indefinite snackbar stays on llLayout until the user taps 确定, which retries the
     * permission request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun showRationale(rationale: String, request: PermissionRequest) {
        Snackbar.make(llLayout, rationale, Snackbar.LENGTH_INDEFINITE)
            .setAction("确定") { request.retry() }
            .show()
    }
}
