/*
 * Shows the signed-in user's profile (account, avatar, nickname and birthday), lets the user edit
 * it, and saves it through the view model. All edits go to a copy of the current user: the
 * birthday picker and the nickname field write into that copy, and the confirm button sends it
 * with profile. Changing the avatar runs through a chain of activity results: camera or gallery,
 * then a crop screen, then a multipart upload whose returned URL is set on the copy and shown.
 * When the save succeeds, the copy replaces the app's current user and is stored in shared
 * preferences before the screen closes.
 */
package com.evdalio.sjgj.bjsjgj.ui.userinfo

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.goToAppInfoPage
import com.tellevel.androidutilktx.ext.permission.PermissionRequest
import com.tellevel.androidutilktx.ext.permission.request
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.google.android.material.snackbar.Snackbar
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.mine.ClipImageActivity
import com.evdalio.sjgj.bjsjgj.utils.FileUtil
import com.evdalio.sjgj.bjsjgj.utils.GlideImageLoader
import com.evdalio.sjgj.bjsjgj.wheel.TimePickerView
import com.evdalio.sjgj.bjsjgj.wheel.builder.TimePickerBuilder
import com.evdalio.sjgj.bjsjgj.wheel.listener.OnTimeSelectListener

import kotlinx.android.synthetic.main.userinfo_act.*

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@Router("accountInfo")
class UserInfoActivity : BaseVMActivity<UserInfoViewModel>(), View.OnClickListener {

    /**
     * Target file for the camera photo. gotoCamera sets it, and the REQUEST_CAPTURE result reads
     * it back, so it is kept across recreation by onSaveInstanceState.
     */
    private var tempFile: File? = null
    /**
     * Working copy of the current user. It is null until initData runs, and every later access
     * uses !!, so initData must have run with a signed-in user.
     */
    private var user: User? = null
    /**
     * Rebuilt by initTimePicker on every birthday tap.
     */
    private var pvTime: TimePickerView? = null

    /**
     * Sends the four clickable views to onClick. The toolbar's back arrow acts like the system
     * back button.
     */
    override fun initView() {
        mToolbar.title = getString(R.string.account_info)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        ll_shippingaddress.setOnClickListener(this)
        ll_header.setOnClickListener(this)
        ll_birthday.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
    }

    override fun initData() {
        // A copy: the edits reach the current user only once the profile is saved
        this.user = App.CURRENT_USER?.copy()
        // Throws if no user is signed in, because CURRENT_USER?.copy() then yields null.
        tvAccount.text = user!!.mobile
        GlideImageLoader().displayImage(this, user!!.avatarurl, imgHead)

        etUsername.setText(user!!.nickname)
        etUsername.setSelection(user!!.nickname.length)//设置光标
        tvBirthday.text = user!!.birthday
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through and does nothing.
        when (v?.id) {
            R.id.ll_shippingaddress -> {
                val intent = Intent(this, BrowserNormalActivity::class.java)
                intent.putExtra("url", Constants.shipping_address)
                startActivity(intent)
            }
            R.id.ll_header -> {
                uploadHeadImage()
            }
            R.id.ll_birthday -> {
                // A new picker is built on each tap so it opens on the birthday that user holds
                // now. If the build throws, pvTime keeps its earlier value, or stays null, in
                // which case show is skipped.
                initTimePicker()
                pvTime?.show(llLayout)
            }
            R.id.confirmBtn -> {
                // Only the nickname is read from the screen here. The birthday and avatar URL were
                // already written into user by the picker callback and the upload observer. The
                // save result arrives through profileResponse.
                user!!.nickname = etUsername.text.trim().toString()
                showLoading()
                mViewModel.profile(user!!)
            }
        }
    }

    /**
     * 选择日期
     */
    private fun initTimePicker() {
        // Any exception is printed and swallowed, for example a ParseException from a stored
        // birthday that does not match DATE_PATTERN. In that case no new picker is assigned.
        try {
            // Defaults to now. A non-empty birthday is parsed with yyyy-MM-dd, so the wheels start
            // on that year, month and day.
            val selectedDate = Calendar.getInstance()
            if (user?.birthday != null && !TextUtils.isEmpty(user!!.birthday))
                selectedDate.time = SimpleDateFormat(DATE_PATTERN).parse(user!!.birthday)
            pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v -> //选中事件回调
                tvBirthday.text = SimpleDateFormat(DATE_PATTERN).format(date)
                // Stores the formatted text, so a picked birthday is always ten characters: a
                // four-digit year, then month and day, joined by hyphens.
                user!!.birthday = tvBirthday.text.trim().toString()
            })
                    .setType(booleanArrayOf(true, true, true, true, true, true))// 默认全部显示
                    .isDialog(true)//是否显示为对话框样式
                    .addOnCancelClickListener { }
                    .setItemVisibleCount(5)
                    .setLineSpacingMultiplier(2.0f)
                    .isAlphaGradient(true)
                    .setDate(selectedDate)
                    .build()

            // When the picker has a dialog, its container is stretched to full width and pinned to
            // the bottom, so the picker appears as a bottom sheet.
            val mDialog = pvTime!!.dialog
            if (mDialog != null) {
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM)
                params.leftMargin = 0
                params.rightMargin = 0
                pvTime!!.dialogContainerLayout.layoutParams = params

                val dialogWindow = mDialog.window
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                    // Dims the activity behind the picker by 30 percent.
                    dialogWindow.setDimAmount(0.3f)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a bottom popup with camera, gallery and cancel choices, and fades the activity window
     * to half opacity while the popup is open.
     */
    private fun uploadHeadImage() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null)
        val btn_camera = view.findViewById<TextView>(R.id.btn_camera)
        val btn_photo = view.findViewById<TextView>(R.id.btn_photo)
        val btn_cancel = view.findViewById<TextView>(R.id.btn_cancel)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.picker_view_slide_anim
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(llLayout, Gravity.BOTTOM, 0, 0)
        // The same attributes object is set back to alpha 1 in the dismiss listener. This restores
        // full opacity however the popup closes, including a touch outside it.
        val lp = window.attributes
        lp.alpha = 0.5f
        window.attributes = lp
        popupWindow.setOnDismissListener {
            lp.alpha = 1f
            window.attributes = lp
        }

        btn_camera.setOnClickListener {
            // The camera path asks for both camera and storage-write permission and opens the
            // camera once they are granted. On rationale, a snackbar's action retries the request.
            // On never-ask-again, the snackbar's action opens the app's settings page. A plain
            // denial does nothing.
            request(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onGranted {
                    gotoCamera()
                }
                onDenied {

                }
                onShowRationale { request ->
                    var warning = getText(R.string.rationale_hint).toString()
                    warning = String.format(warning, "相机")
                    showRationale(warning, request)
                }
                onNeverAskAgain {
                    var warning = getText(R.string.never_ask_hint).toString()
                    warning = String.format(warning, "相机")
                    Snackbar.make(llLayout, warning, Snackbar.LENGTH_INDEFINITE)
                            .setAction("确定") {
                                goToAppInfoPage()
                            }.show()
                }
            }
            // The popup is dismissed right after the request starts, without waiting for the
            // permission result.
            popupWindow.dismiss()
        }

        btn_photo.setOnClickListener {

            // The gallery path only asks to read external storage. Its callbacks mirror the camera
            // ones with a different label.
            request(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onGranted {
                    gotoPhoto()
                }
                onDenied {

                }
                onShowRationale { request ->
                    var warning = getText(R.string.rationale_hint).toString()
                    warning = String.format(warning, "读取外部存储")
                    showRationale(warning, request)

                }
                onNeverAskAgain {
                    var warning = getText(R.string.never_ask_hint).toString()
                    warning = String.format(warning, "读取外部存储")
                    Snackbar.make(llLayout, warning, Snackbar.LENGTH_INDEFINITE)
                            .setAction("确定") {
                                goToAppInfoPage()
                            }.show()

                }
            }
            popupWindow.dismiss()
        }
        btn_cancel.setOnClickListener { popupWindow.dismiss() }

    }

    /**
     * 提示用户应该授权的弹框
     *
     * @param rationale 提示语
     *
     * @param request   请求
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun showRationale(rationale: String, request: PermissionRequest) {
        // The snackbar stays until the user acts. Its action calls retry, which asks for the
        // permission again.
        Snackbar.make(llLayout, rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction("确定") { request.retry() }.show()

    }

    /**
     * 打开图库图片
     */
    fun gotoPhoto() {
        // The chooser lets the user pick which gallery app answers, and the chosen image returns
        // to onActivityResult under REQUEST_PICK.
        Log.d("robin", "*****************打开图库********************")
        // 激活系统图库，选择一张图片
        val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // 开启一个带有返回值的Activity，请求码为REQUEST_PICK
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK)
    }

    /**
     * 打开相机拍摄
     */
    fun gotoCamera() {
        Log.d("robin", "*****************打开相机********************")
        //用于保存调用相机拍照后所生成的文件
        val dir = FileUtil.checkDirPath(getExternalFilesDir(IMGPATH).absolutePath)
        tempFile = File(dir, System.currentTimeMillis().toString() + ".jpg")
        //跳转到调用系统相机
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(this, "com.evdalio.sjgj.bjsjgj.fileProvider", tempFile!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        }
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    /**
     * 跳转到裁剪页面
     * @param uri Uri
     */
    fun gotoClipActivity(uri: Uri?) {
        // A missing URI ends the chain here: no crop and no upload follow.
        if (uri == null) {
            return
        }
        val intent = Intent(this, ClipImageActivity::class.java)
        // ClipImageActivity receives type 1 and the image URI. Its cropped result comes back under
        // REQUEST_CROP_PHOTO.
        intent.putExtra("type", 1)
        intent.data = uri
        startActivityForResult(intent, REQUEST_CROP_PHOTO)
    }

    // The photo's file outlives the activity while the camera is in front
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // File is Serializable, so the path survives if the activity is destroyed while the camera
        // app is in front.
        outState.putSerializable("tempFile", tempFile)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs before a recreated activity receives the camera result in onActivityResult, so
        // tempFile is set again by then.
        tempFile = savedInstanceState.getSerializable("tempFile") as File?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
        /**
         * 跳转裁剪，如果用照相机，需要传递包含照相路径的Uri
         * REQUEST_CAPTURE =100 调取照相机的请求码
         * REQUEST_PICK = 101 调取系统图库的请求码
         * REQUEST_CROP_PHOTO = 102 跳转裁剪的请求码
         */
            REQUEST_CAPTURE ->
                /**
                 * 用拍照时保存的文件跳转裁剪
                 */
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote into tempFile, so that file's own URI is sent to cropping,
                    // not anything in data.
                    gotoClipActivity(Uri.fromFile(tempFile))
                }
            REQUEST_PICK ->
                /**
                 * 获取选择相册的图片，以Uri的方式，返回来
                 */
                if (resultCode == Activity.RESULT_OK) {
                    gotoClipActivity(data!!.data)
                }
            REQUEST_CROP_PHOTO -> {
                /**
                 * 裁剪图片回来之后，上传头像
                 */
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    if (uri != null) {
                        // java.net.URI to File needs a file-scheme URI. A URI with any other
                        // scheme makes the File constructor throw IllegalArgumentException.
                        val file = File(URI(uri.toString()))
                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        // The image is sent under the form field name file, with the file's own
                        // name.
                        val body = MultipartBody.Part.createFormData("file", file.name, requestBody)

                        showLoading()
                        // The returned avatar URL comes back through uploadFaceResponse.
                        mViewModel.uploadface(body)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Only a non-null URL hides the loading indicator. The new avatar goes into the working
        // copy and reaches the current user only when the profile is saved.
        mViewModel.uploadFaceResponse.observe(this, Observer { headUrl ->
            if (headUrl != null) {
                dismissLoading()
                user!!.avatarurl = headUrl
                GlideImageLoader().displayImage(this@UserInfoActivity, headUrl, imgHead)
            }
        })
        mViewModel.profileResponse.observe(this, Observer { result: String? ->
            if (result != null) {
                dismissLoading()
                // On success, the copy replaces the app-wide user and is stored under
                // Constants.USER before the screen closes. A null result does nothing.
                App.CURRENT_USER = user!!
                putSpValue(Constants.USER, user!!)
                finish()
            }
        })
    }

    /**
     * Both failure paths hide the loading indicator started by the save or the upload. The screen
     * stays open with the edits kept.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        onNetError(this, e) { }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }

    override fun providerVMClass(): Class<UserInfoViewModel>? = UserInfoViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.userinfo_act

    companion object {

        /**
         * Subfolder of the app's external files where gotoCamera puts photos.
         */
        const val IMGPATH = "/avatar/"

        /**
         * These three codes tell apart the camera, gallery and crop results in onActivityResult.
         */
        const val REQUEST_CAPTURE = 100//调用照相机
        const val REQUEST_PICK = 101 //调用相册
        const val REQUEST_CROP_PHOTO = 102 //调用裁剪
        /**
         * Parsing the stored birthday and formatting the picked date both use this pattern, so a
         * saved birthday reads back unchanged.
         */
        const val DATE_PATTERN = "yyyy-MM-dd"
    }

}
