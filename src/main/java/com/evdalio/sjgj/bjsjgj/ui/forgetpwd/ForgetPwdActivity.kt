/*
 * Password-reset screen: it loads an image code, uses that code to request an SMS code, then
 * submits a new password. Each tap calls a method on ForgetPwdViewModel, and each reply comes back
 * through a LiveData observer that hides the loading indicator. The ck token from the latest image
 * reply is stored here and sent with the SMS-code request. The SMS code cannot be requested until
 * an image reply has set ck, and a confirmed password reset toasts and closes the screen.
 */
package com.evdalio.sjgj.bjsjgj.ui.forgetpwd

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.notNull
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.ImgCode
import com.evdalio.sjgj.bjsjgj.utils.MyCountDownTimer
import kotlinx.android.synthetic.main.reset_pwd_act.*

@Router("forgottenpasswd")
class ForgetPwdActivity : BaseVMActivity<ForgetPwdViewModel>(), View.OnClickListener {
    private lateinit var code: String
    private lateinit var confirmPwd: String
    private lateinit var pwd: String

    // Set only by imgCodeSuccess; checkCaptchaInput tests isInitialized before reading it.
    private lateinit var ck: String
    private var phone: String? = null
    private lateinit var imgCode: String
    override fun getLayoutResId() = R.layout.reset_pwd_act

    override fun initView() {
        tvGetCaptcha.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
        ivValidateCode.setOnClickListener(this)
    }

    override fun initData() {
        // A phone passed in the intent is shown and locked, but checkCaptchaInput still re-reads
        // it from etPhone.
        phone = intent.getStringExtra("phone")
        phone.notNull({
            etPhone.setText(phone)
            etPhone.isFocusable = false
            etPhone.isFocusableInTouchMode = false
        }, {})
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.captchaMsg.observe(this, Observer<String> {
            dismissLoading()
            it?.let {
                toast(it)
                // Success and failure both start the same timer on tvGetCaptcha with 60000 and
                // 1000, so both paths behave alike.
                MyCountDownTimer(60000, 1000, tvGetCaptcha).start()
            }
        })

        mViewModel.captchaMsgFail.observe(this, Observer {
            dismissLoading()
            it?.let {
                toast(it)
                MyCountDownTimer(60000, 1000, tvGetCaptcha).start()
            }
        })

        mViewModel.resetSuccess.observe(this, Observer {
            dismissLoading()
            it?.let {
                toast(it)
                finish()
            }
        })

        mViewModel.imgCodeSuccess.observe(this, Observer<ImgCode> {
            dismissLoading()
            it?.let {
                ivValidateCode.setImageBitmap(stringToBitmap(it.img))
                // Each refresh replaces ck, so later requests pair the newest token with the
                // newest image.
                ck = it.ck
            }
        })

        // The first image request is sent only after every observer above is registered.
        getImgCode()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirmBtn -> confirm()
            R.id.tvGetCaptcha -> getCaptcha()
            //刷新验证码
            R.id.ivValidateCode -> getImgCode()
        }
    }

    fun getCaptcha() {
        if (checkCaptchaInput()) {
            showLoading()
            // The phone! here is non-null because checkCaptchaInput has just assigned it from the
            // field text.
            mViewModel.getValidateCodeCk(phone!!, ck, imgCode)
        }
    }

    private fun checkCaptchaInput(): Boolean {
        phone = etPhone?.text.toString()

        if (phone!!.isEmpty()) {
            toast("请输入手机号")
            return false
        }

        imgCode = etImgValidateCode.text.toString()
        if (imgCode.isEmpty()) {
            toast("请输入图形验证码")
            return false
        }

        // Without the isInitialized check, reading ck before the first image reply would throw.
        if (!::ck.isInitialized || ck.isEmpty()) {
            toast("请获取图形验证码")
            return false
        }
        return true
    }

    private fun confirm() {
        if (checkInput()) {
            showLoading()
            mViewModel.updatePwd(phone!!, code, pwd)
        }

    }


    fun getImgCode() {
        mViewModel.getImgCode()
    }


    private fun checkInput(): Boolean {
        // Confirming re-runs the captcha checks, so phone and imgCode are refreshed and ck must
        // still exist.
        if (!checkCaptchaInput()) {
            return false
        }
        code = etValidateCode?.text.toString()
        if (code.isEmpty()) {
            toast("请输入验证码")
            return false
        }
        pwd = etPassword?.text.toString()
        if (pwd.isEmpty()) {
            toast("请输入密码")
            return false
        }

        confirmPwd = etConfirmPasswrod?.text.toString()
        if (confirmPwd.isEmpty()) {
            toast("请再次输入密码")
            return false
        }

        // The match check comes last, after both password fields are known to be non-empty.
        if (pwd != confirmPwd) {
            toast("两次输入密码不一致")
            return false
        }

        return true
    }

    override fun providerVMClass(): Class<ForgetPwdViewModel>? = ForgetPwdViewModel::class.java

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        // The trailing lambda is empty, so nothing beyond onNetError's own handling runs.
        onNetError(this@ForgetPwdActivity, e) {
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }


    // Takes the part after the first comma as Base64; for "data:image/png;base64,AAAA" it decodes
    // "AAAA". Returns null if there is no second part, the Base64 is bad, or BitmapFactory cannot
    // decode the bytes.
    fun stringToBitmap(string: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // dropLastWhile removes trailing empty parts, so "a,b," becomes ["a","b"].
            val bitmapArray: Array<String> = string.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val base64Logo = bitmapArray[1]

            val imageBytes = Base64.decode(base64Logo, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }
}
