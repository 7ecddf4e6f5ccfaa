/*
 * Lets a web page's file chooser be answered from the camera or the gallery. uploadHeadImage shows
 * a bottom popup; its buttons request runtime permissions and then start a system activity for
 * result. The host activity must forward that result to onActivityResult, which hands the chosen
 * Uri to whichever pending ValueCallback is set and then clears it. One shared instance holds the
 * popup, the pending callbacks and the capture Uri between launching the camera and its result, so
 * the callbacks must be assigned before the popup is used.
 */
package com.evdalio.sjgj.bjsjgj.utils

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.tellevel.androidutilktx.ext.fromN
import com.tellevel.androidutilktx.ext.goToAppInfoPage
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.permission.request
import com.google.android.material.snackbar.Snackbar
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import java.io.File

class WebCameraHelper {

    /**
     * The holder object is initialised on first access of instance, so a single WebCameraHelper is
     * created lazily and then shared.
     */
    companion object {
        val instance: WebCameraHelper?
            get() = SingletonHolder.INSTANCE
        /**
         * Request codes that come back through onActivityResult and tell a camera result from a
         * gallery result.
         */
        const val REQUEST_CAPTURE = 100
        const val REQUEST_PICK = 101
        /**
         * Subdirectory passed to getExternalFilesDir, so captured photos go under the app's own
         * external files directory.
         */
        const val IMGPATH = "/essay/"
    }

    private object SingletonHolder {
        val INSTANCE = WebCameraHelper()
    }

    /**
     * Single-Uri callback; whichever of the two callbacks is non-null when a result arrives gets
     * it, and each is set to null once answered, so one chooser is answered only once.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    private var popupWindow: PopupWindow? = null
    /**
     * Kept from gotoCamera until the REQUEST_CAPTURE result, because the camera writes to
     * EXTRA_OUTPUT and the Uri is taken from here, not from the result intent.
     */
    private var imgUri: Uri? = null
    private var tempFile: File? = null // 相机拍照时照片存储位置

    /**
     * 创建相机或者图库选择器
     */
    private fun createPopupWindow(act: FragmentActivity) {
        //加载PopupWindow布局文件
        val contentView = LayoutInflater.from(act.baseContext)
            .inflate(R.layout.layout_popupwindow, null)
        val btnCamera = contentView.findViewById<TextView>(R.id.btn_camera)
        val btnPhoto = contentView.findViewById<TextView>(R.id.btn_photo)
        val btnCancel = contentView.findViewById<TextView>(R.id.btn_cancel)

        //创建PopupWindow，设置布局、宽、高以及动画效果
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow?.run {
            //为PopupWindow设置动画效果。
            animationStyle = R.style.picker_view_slide_anim
            //给PopupWindow设置背景颜色,透明色
            setBackgroundDrawable(ContextCompat.getDrawable(act, android.R.color.transparent))
            //设置popupwindow外部不可点击。
            isOutsideTouchable = false
        }

        //设置PopupWindow中各按钮的点击事件监听。
        btnCamera.setOnClickListener {
            // The camera path asks for both CAMERA and WRITE_EXTERNAL_STORAGE, and gotoCamera runs
            // only from onGranted.
            request(
                act, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                onGranted {
                    gotoCamera(act)
                }
                onDenied {
                    // Refused: the page's chooser is answered with nothing
                    cancelFilePathCallBack()
                }
                // The rationale is shown by the host activity, which gets the request continuation
                // it; the cast requires the host to be BrowserNormalActivity.
                onShowRationale {
                    val showRationaleText = act.getText(R.string.rationale_hint).toString()
                    val formatHint = String.format(showRationaleText, "相机")
                    (act as BrowserNormalActivity).showRationale(formatHint, it)
                }
                // When the permission is refused for good, the chooser is answered empty and an
                // indefinite snackbar offers to open the app's settings page.
                onNeverAskAgain {
                    cancelFilePathCallBack()
                    val llLayout = (act as BrowserNormalActivity).findViewById<LinearLayout>(R.id.llLayout)
                    val neverAskHint = act.getText(R.string.never_ask_hint).toString()
                    val formatHint = String.format(neverAskHint, "相机")
                    val snackbar = Snackbar.make(
                        llLayout,
                        formatHint, Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction("确定") {
                        goToAppInfoPage(act)
                    }.show()
                }
            }
            // The popup closes as soon as the request starts, whatever its outcome, and its
            // dismiss listener restores the window alpha.
            popupWindow?.dismiss()
        }
        btnPhoto.setOnClickListener {
            request(act, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onGranted {
                    gotoPhoto(act)

                }
                onDenied {
                    // Refused: the page's chooser is answered with nothing
                    cancelFilePathCallBack()
                }
                onShowRationale {
                    val showRationaleText = act.getText(R.string.rationale_hint).toString()
                    val formatHint = String.format(showRationaleText, "读取外部存储")
                    (act as BrowserNormalActivity).showRationale(formatHint, it)
                }
                onNeverAskAgain {
                    cancelFilePathCallBack()
                    val llLayout = (act as BrowserNormalActivity).findViewById<LinearLayout>(R.id.llLayout)
                    val neverAskHint = act.getText(R.string.never_ask_hint).toString()
                    val formatHint = String.format(neverAskHint, "读取外部存储")
                    val snackbar = Snackbar.make(
                        llLayout,
                        formatHint, Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction("确定") {
                        goToAppInfoPage(act)
                    }.show()
                }
            }
            popupWindow?.dismiss()
        }
        // Cancel answers the callbacks with null, so the page is not left waiting on an open
        // chooser.
        btnCancel.setOnClickListener {
            cancelFilePathCallBack()
            popupWindow?.dismiss()
        }
    }
    /**
     * 重置文件路径方法
     */
    private fun cancelFilePathCallBack() {
        // Both callbacks get null and are cleared; one that is already null is skipped by the safe
        // call.
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
    }
    /**
     * 头像上传
     */
    fun uploadHeadImage(act: FragmentActivity) {
        // The popup is built on the first call and reused on later calls.
        if (popupWindow == null) {
            createPopupWindow(act)
        }
        // If it is already showing it is dismissed first, then shown again at the bottom of
        // llLayout.
        popupWindow?.run {
            //如果PopupWindow处于显示状态那么我们就将它隐藏
            if (this.isShowing) {
                this.dismiss()
            }

            //设置PopupWindow显示在指定的位置。即从底部弹起。

            this.showAtLocation(
                (act as BrowserNormalActivity).findViewById<LinearLayout>(R.id.llLayout), Gravity.BOTTOM,
                0, 0
            )
            // The window is dimmed to alpha 0.5 while the popup shows; the dismiss listener sets
            // the same attributes object back to 1.
            val lp = act.window.attributes
            lp.alpha = 0.5f
            act.window.attributes = lp
            //设置PopupWindow被隐藏时的监听器
            //当PopupWindow隐藏时，该方法会被回调。
            this.setOnDismissListener(PopupWindow.OnDismissListener {
                lp.alpha = 1f
                act.window.attributes = lp
            })
        }
    }
    /**
     * 手机相机
     */
    internal fun gotoCamera(act: FragmentActivity) {
        Log.d("evan", "*****************打开相机********************")
        //下面这句指定调用相机拍照后的照片存储的路径
        //创建存储照片的文件
        val path =
            FileUtil.checkDirPath(act.getExternalFilesDir(IMGPATH).getAbsolutePath())
        // The file is named by the current time in milliseconds plus .jpg, inside the directory
        // returned by FileUtil.checkDirPath.
        tempFile = File(path, System.currentTimeMillis().toString() + ".jpg")
        //创建Intent
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //将File对象转换为Uri并启动照相程序
        if (fromN()) {//android 7.0系统解决拍照的问题
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION//对目标应用临时授权写入该Uri所代表的文件
            imgUri = FileProvider.getUriForFile(
                act,
                "com.evdalio.sjgj.bjsjgj.fileProvider",tempFile!!
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        } else {
            imgUri = Uri.fromFile(tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        }
        // The result reaches act's onActivityResult, which must call this helper's
        // onActivityResult with REQUEST_CAPTURE.
        act.startActivityForResult(intent, REQUEST_CAPTURE)
    }
    /**
     * 打开相册
     */
    internal fun gotoPhoto(act: FragmentActivity) {
        Log.d("evan", "*****************打开图库********************")
        //跳转到调用系统图库
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // A chooser wraps the ACTION_PICK intent on external images, so the user can pick which
        // gallery app to use.
        act.startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK)
    }
    /**
     * 相机、相册回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        logd(">>>>>>>>WebCamerHelper onActivityResult有回调")
        // A successful capture answers both callback types with the saved imgUri, because the
        // camera result intent carries no Uri when EXTRA_OUTPUT was set.
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (mUploadCallbackAboveL != null) {//android 5.0以上 相机操作
                    val results = arrayOf(imgUri!!)
                    mUploadCallbackAboveL!!.onReceiveValue(results)
                    mUploadCallbackAboveL = null
                }
                //旧的相机不加上也行, 加上也行
                if (mUploadMessage != null) { //旧的  android 5.0 以下 相机操作
                    mUploadMessage!!.onReceiveValue(imgUri)
                    mUploadMessage = null
                }

            } else {
                // A cancelled or failed capture answers the callbacks with null.
                cancelFilePathCallBack()
            }

        } else if (requestCode == REQUEST_PICK) {
            if (resultCode == RESULT_OK) {
                logd("选择相册成功>>>")
                if (mUploadCallbackAboveL != null) {//android 5.0以上 从相册选择
                    // parseResult reads the picked Uri from the result intent's data and returns
                    // null when there is no intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mUploadCallbackAboveL!!.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
                    } else {
                        mUploadCallbackAboveL!!.onReceiveValue(null)
                    }
                    mUploadCallbackAboveL = null
                }
                if (mUploadMessage != null) { //旧的  android 5.0 以下 从相册选择
                    // The older callback gets intent.data directly, or null when no intent came
                    // back.
                    val result =
                        if (intent == null || resultCode != RESULT_OK) null else intent.getData()
                    mUploadMessage!!.onReceiveValue(result)
                    mUploadMessage = null
                }
            } else {
                logd("取消选择相册>>>")
                // A cancelled pick answers the callbacks with null, the same as a cancelled
                // capture.
                cancelFilePathCallBack()
            }
        }
    }


    /**
     * Only the popup reference is dropped, so the next uploadHeadImage builds a new popup; the
     * callbacks and imgUri keep their values.
     */
    fun onDestory() {
        if (popupWindow != null) {
            popupWindow = null
        }
    }
}
