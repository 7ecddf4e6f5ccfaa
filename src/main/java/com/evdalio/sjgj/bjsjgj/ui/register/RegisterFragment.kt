/*
 * Registration screen: it validates phone, image-captcha, SMS-code and password input locally,
 * then asks RegisterViewModel to send a code or register, and reacts to the results through
 * LiveData observers. initView loads the image captcha first, because its observer sets ck, and ck
 * must be set before a code can be requested. The check methods copy the input fields into
 * properties that the later ViewModel calls read. A loading indicator is shown before each request
 * and dismissed in every observer and in onError/onFail.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.areDigitsOnly
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.ImgCode
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.utils.MyCountDownTimer
import kotlinx.android.synthetic.main.register_frag.*

class RegisterFragment : BaseVMFragment<RegisterViewModel>(), View.OnClickListener {


    // Only checkPhoneInput and checkRegisterInput assign these properties, so they hold the input
    // from the most recent validation pass.
    private lateinit var imgCode: String
    private lateinit var phone: String
    private lateinit var code: String
    private lateinit var pwd: String
    private lateinit var confirmPwd: String

    //ck是图形验证码对应的标识
    private lateinit var ck: String
    override fun providerVMClass(): Class<RegisterViewModel>? {
        return RegisterViewModel::class.java
    }

    override fun initView() {
        tvGetCode.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
        ivValidateCode.setOnClickListener(this)
        getImgCode()
    }

    override fun getLayoutResId(): Int {
        return R.layout.register_frag
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvGetCode -> getCode()
            R.id.ivValidateCode -> getImgCode()
            R.id.confirmBtn -> confirm()
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.captchaMsg.observe(viewLifecycleOwner, Observer<String> {
            (activity!! as BaseActivity).dismissLoading()
            it?.let {
                activity?.toast(it)
                // 60000 ms total with a 1000 ms interval gives a 60-second countdown on tvGetCode,
                // ticking once per second.
                MyCountDownTimer(60000L, 1000L, tvGetCode).start()
            }
        })
        mViewModel.captchaMsgFail.observe(viewLifecycleOwner, Observer<String> {
            (activity!! as BaseActivity).dismissLoading()
            it?.let {
                activity?.toast(it)
                MyCountDownTimer(60000L, 1000L, tvGetCode).start()
                // A failed code request also reloads the image captcha, which replaces ck with the
                // new value.
                getImgCode()
            }
        })

        //注册成功后缓存用户并跳转到资料页
        mViewModel.registerSuccess.observe(viewLifecycleOwner, Observer<User> {
            (activity!! as BaseActivity).dismissLoading()
            it?.let {
                // The user is kept in memory and saved in shared preferences under Constants.USER
                // before ProfileActivity starts.
                App.CURRENT_USER = it
                activity?.putSpValue(Constants.USER, it)
                activity?.startActivity(Intent(activity, ProfileActivity::class.java))
            }

        })

        mViewModel.imgCodeSuccess.observe(viewLifecycleOwner, Observer<ImgCode> {
            (activity!! as BaseActivity).dismissLoading()
            it?.let {
                // stringToBitmap returns null on bad data, so the image view may be cleared
                // instead of showing a captcha.
                ivValidateCode.setImageBitmap(stringToBitmap(it.img))
                //ck记录下来获取验证码时带过去
                ck = it.ck
            }
        })
    }

    //验证码获取
    private fun getCode() {
        if (checkPhoneInput()) {
            (activity!! as BaseActivity).showLoading()
            mViewModel.getValidateCodeCk(phone, ck, imgCode)

        }
    }


    private fun getImgCode() {
        mViewModel.getImgCode()
    }

    //注册
    private fun confirm() {
        if (checkRegisterInput()) {
            (activity!! as BaseActivity).showLoading()
            mViewModel.register(phone, pwd, code)
        }
    }

    //获取验证码输入检查
    private fun checkPhoneInput(): Boolean {
        phone = etPhone?.text.toString()
        if (phone.isEmpty()) {
            activity!!.toast("请输入手机号")
            return false
        }


        // An input such as "13800138000" (11 digits) passes; a 10-digit number or one containing
        // spaces or dashes is rejected.
        if (!phone.areDigitsOnly() || phone.length != 11) {
            activity!!.toast("请输入正确的手机号码")
            return false
        }
        imgCode = etImgValidateCode.text.toString()
        if (imgCode.isEmpty()) {
            activity!!.toast("请输入图形验证码")
            return false
        }
        // ck is lateinit and is set only when imgCodeSuccess delivers a value; the isInitialized
        // guard stops a read before that from throwing UninitializedPropertyAccessException.
        if (!::ck.isInitialized || ck.isEmpty()) {
            activity!!.toast("请获取图形验证码")
            return false
        }

        return true
    }

    //注册输入检查
    private fun checkRegisterInput(): Boolean {
        // Registration runs the phone and captcha checks again, so phone and imgCode are
        // refreshed, and ck must still be present.
        if (!checkPhoneInput()) {
            return false
        }
        code = etValidateCode?.text.toString()
        if (code.isEmpty()) {
            activity!!.toast("请输入验证码")
            return false
        }

        pwd = etPassword?.text.toString()
        if (pwd.isEmpty()) {
            activity!!.toast("请输入密码")
            return false
        }

        // Only the length is checked: "abc12345" (8 characters) passes and "abc1234" (7) is
        // rejected.
        if (pwd.length < 8) {
            activity!!.toast("密码长度至少8位")
            return false
        }


        confirmPwd = etConfirmPasswrod?.text.toString()
        if (confirmPwd.isEmpty()) {
            activity!!.toast("请再次输入密码")
            return false
        }

        // The two passwords are compared only after both have been confirmed non-empty.
        if (pwd != confirmPwd) {
            activity!!.toast("两次输入密码不一致")
            return false
        }

        return true
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        (activity!! as BaseActivity).dismissLoading()
        activity?.onNetError(e) { }

    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        (activity!! as BaseActivity).dismissLoading()
        activity?.toast(failMsg)
    }


    private fun stringToBitmap(string: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The string is expected to be "prefix,payload", and only the part after the first
            // comma is decoded. For example, "x,y" splits into ["x","y"]. With no comma, parts[1]
            // throws, the catch logs the error, and the method returns null.
            val parts: Array<String> = string.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()
            val decodedBytes: ByteArray = Base64.decode(parts[1], Base64.DEFAULT)

            // BitmapFactory returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }
}
