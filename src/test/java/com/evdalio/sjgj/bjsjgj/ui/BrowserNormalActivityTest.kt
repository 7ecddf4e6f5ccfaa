/*
 * Each test opens BrowserNormalActivity with a url extra, then plays the page by calling the
 * shadow WebView's clients directly. Bridge answers are read from the last URL loaded into the
 * page, and a handler that sent nothing leaves that URL unchanged. The checks cover the token
 * cookie, the bridge being given only to the app's own pages, payment handlers without their apps,
 * the camera popup with and without permission, and saving images into DCIM.
 */
package com.evdalio.sjgj.bjsjgj.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.jsbridge.BridgeWebView
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.net.URL

/**
 * The in-app browser; the page is played by the test through the plain WebView under the X5 one.
 */
class BrowserNormalActivityTest : AppTest() {

    private val url get() = SjgjService.BASE_URL + "web/#/mine/mybook"
    private lateinit var activity: BrowserNormalActivity
    private lateinit var page: WebView

    private fun open(address: String = url) {
        // setup() takes the activity through create, start and resume, so the page is already
        // loading when this returns.
        activity = Robolectric.buildActivity(BrowserNormalActivity::class.java, Intent().putExtra("url", address)).setup().get()
        // The cast fails unless the bridge view wraps a plain WebView.
        page = activity.findViewById<BridgeWebView>(R.id.webView).view as WebView
    }

    /** The page calls a native handler as the bridge script does: through a URL the client intercepts. */
    private fun call(handler: String, data: String) {
        // data goes in unquoted, so it must already be JSON, such as null or an object; the
        // callback id cb_<handler> lets an answer be matched to its handler.
        val message = """{"handlerName":"$handler","data":$data,"callbackId":"cb_$handler"}"""
        // The client must claim the URL by returning true, even on pages that get no bridge.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "sjbridge://message?" + Uri.encode(message)))
    }

    private fun answered() = shadowOf(page).lastLoadedUrl

    @Test
    fun loadsThePageWithTheTokenThenFollowsItsTitleAndHistory() {
        // Logged in before open, so the activity finds the token when it loads the page.
        val token = login().token
        open()
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        assertEquals("Authorization=$token", android.webkit.CookieManager.getInstance().getCookie(url))
        val toolbar = activity.findViewById<Toolbar>(R.id.mToolbar)
        assertEquals(activity.getString(R.string.is_loading), toolbar.title.toString())
        shadowOf(page).webChromeClient.onReceivedTitle(page, "我的图书")
        assertEquals("我的图书", toolbar.title.toString())
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        shadowOf(page).webViewClient.onPageStarted(page, url, null)
        shadowOf(page).webChromeClient.onProgressChanged(page, 60)
        // Once the page has started, the bar shows the reported progress, and finishing hides it.
        assertEquals(View.VISIBLE to 60, progress.visibility to progress.progress)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertEquals(View.GONE, progress.visibility)

        // Back goes through the page history while there is some, and finishes the activity only
        // after that.
        shadowOf(page).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(page).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMineTabsPagesFromCurenvKeepTheTokenAndTheBridge() {
        val token = login().token
        open(Constants.message_center)
        assertEquals("Authorization=$token", android.webkit.CookieManager.getInstance().getCookie(Constants.message_center))
        // sj_login with null data opens the login screen, which shows the bridge is attached here.
        call("sj_login", "null")
        assertEquals(LoginAndRegsiterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun anotherSitesPageGetsNeitherTheTokenNorTheBridge() {
        login()
        val other = "https://elsewhere.example/page"
        open(other)
        assertEquals(other, shadowOf(page).lastLoadedUrl)
        assertNull(android.webkit.CookieManager.getInstance().getCookie(other))
        // The message is still intercepted, yet nothing is started, because no handler runs on
        // this site.
        call("sj_login", "null")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun answersThePageThroughTheBridge() {
        login()
        open()
        val before = answered()
        call("sj_login", "null")
        assertEquals(LoginAndRegsiterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        call("sj_share", """{"title":"t"}""")
        // sj_share only leaves callbackFunc set on the activity.
        assertNotNull(activity.callbackFunc)
        // No WeChat here: it says so, nothing is paid and the page gets no answer
        call("sj_wxpay", """{"appid":"wx1","nonce_str":"n","pck":"Sign=WXPay","partner":"p","prepayid":"pp","sign":"s","timeStamp":"1"}""")
        assertEquals("请安装最新版微信", ShadowToast.getTextOfLatestToast())
        assertEquals(before, answered())
        // No Alipay here: not paid
        call("sj_alipay", """{"SignString":"app_id=1&biz_content=%7B%7D&sign=s"}""")
        // sj_alipay answers asynchronously, so the test waits for its callback id in the loaded
        // URL.
        waitFor { answered().contains("cb_sj_alipay") }
        // The quotes are escaped because the answer sits as a string inside the loaded URL.
        assertTrue(answered(), answered().contains("""{\"code\":-1,\"message\":\"支付失败\"}"""))
    }

    @Test
    fun aFileInputGetsAPhotoThroughTheCameraAndGalleryPopup() {
        open()
        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // The camera refused: the page's input is answered with nothing, so that it can ask again
        var answered = false
        shadowOf(page).webChromeClient.onShowFileChooser(page, ValueCallback { answered = true }, params)
        // Without the camera permission, the click asks for it, which Robolectric records as a
        // started activity.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_camera).performClick()
        // The platform's result extras for a permission request; fed back here, they tell the
        // activity that CAMERA was denied.
        val extra = "android.content.pm.extra.REQUEST_PERMISSIONS_"
        shadowOf(activity).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putExtra(extra + "NAMES", arrayOf(Manifest.permission.CAMERA)).putExtra(extra + "RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        shadowOf(activity.mainLooper).idle()
        assertTrue(answered)

        shadowOf(page).webChromeClient.onShowFileChooser(page, ValueCallback { picked = it }, params)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        // With both permissions granted up front, the click goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        popup.contentView.findViewById<View>(R.id.btn_camera).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 100, camera.intent.action to camera.requestCode)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(photo.toString().startsWith("content://com.evdalio.sjgj.bjsjgj.fileProvider/essay/"))
        // The data is null because the photo is already at the output URI, which the callback
        // receives.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), picked?.toList())
    }

    @Test
    fun savesTheImageLongPressed() {
        // A device has its DCIM folder; Robolectric's storage starts empty
        val camera = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera")
        // Only DCIM is made here; its Camera folder must come from the save, or listFiles returns
        // null and the !! throws.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs()
        open()
        val images = listOf("img/book1.png", "img/book2.png").map { SjgjService.BASE_URL + it }
        images.forEachIndexed { i, image ->
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image))
            // The long press as the plain WebView hands it on (its own performLongClick needs Chromium)
            shadowOf(page).onLongClickListener.onLongClick(page)
            // The first child of the dialog's content is tapped as the save option.
            ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
            // Waiting for i + 1 files checks that each save adds exactly one.
            waitFor { ShadowToast.getTextOfLatestToast() == "图片保存成功" && camera.listFiles()!!.size == i + 1 }
            ShadowToast.reset()
        }
        val saved = camera.listFiles()!!.map { it.readBytes().toList() }.toSet()
        // Compared as sets of bytes fetched straight from the server, so file names and order
        // don't matter.
        assertEquals(images.map { URL(it).readBytes().toList() }.toSet(), saved)
        // An image that can't be had: the user is told
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, SjgjService.BASE_URL + "none.png"))
        shadowOf(page).onLongClickListener.onLongClick(page)
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "图片保存失败" }
    }
}
