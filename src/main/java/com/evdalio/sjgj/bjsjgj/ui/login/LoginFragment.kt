/*
 * Checks the phone and password input, asks LoginViewModel to log in and acts on the result. A
 * login click runs checkLoginInput, which fills phone and pwd, then shows loading and calls
 * mViewModel.login. Loading is dismissed on error, on failure or when loginUser emits a user. An
 * olduser account is sent to ForgetPwdActivity with its phone number. Any other account is stored
 * in App.CURRENT_USER and shared preferences, a RefreshEvent is posted and the host activity is
 * finished.
 */
package com.evdalio.sjgj.bjsjgj.ui.login

import android.content.Intent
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
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.ui.forgetpwd.ForgetPwdActivity
import kotlinx.android.synthetic.main.login_frag.*
import org.greenrobot.eventbus.EventBus

class LoginFragment : BaseVMFragment<LoginViewModel>(), View.OnClickListener {
    /**
     * Set only by checkLoginInput before a request is sent. The observer reads phone again to fill
     * in the reset screen.
     */
    private lateinit var phone: String
    private lateinit var pwd: String
    override fun getLayoutResId() = R.layout.login_frag

    override fun initView() {
        loginBtn.setOnClickListener(this)
        tvForgetPasswrod.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.loginBtn -> {
                login()

            }
            R.id.tvForgetPasswrod -> {
                forgetPwd()
            }
        }
    }

    private fun login() {
        if (checkLoginInput()) {
            (activity as BaseActivity).showLoading()
            mViewModel.login(phone, pwd)
        }
    }

    private fun checkLoginInput(): Boolean {
        phone = etPhone?.text.toString()
        pwd = etPassword?.text.toString()

        // The checks run in order and only the first failing one shows its toast.
        when {

            phone.isEmpty() -> {
                activity?.toast("请输入手机号码")
                return false

            }
            // Only exactly 11 digits pass. For example, "13800000000" passes, while "1380000000"
            // (10 digits) or "1380000000a" fails.
            !areDigitsOnly(phone) or (phone.length != 11) -> {
                activity?.toast("请输入正确的手机号码")
                return false
            }
            pwd.isEmpty() -> {
                activity?.toast("请输入密码")
                return false
            }
            else -> return true
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // onNetError handles the error and runs the lambda, which dismisses the loading shown by
        // login().
        activity?.onNetError(e) {
            (activity as BaseActivity).dismissLoading()
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        (activity as BaseActivity).dismissLoading()
        activity?.toast(failMsg)
    }

    override fun providerVMClass() = LoginViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        // Tying the observer to viewLifecycleOwner stops updates once the fragment's view is
        // destroyed.
        mViewModel.loginUser.observe(viewLifecycleOwner, Observer { user ->
            (activity as BaseActivity).dismissLoading()
            // Old accounts have to set a new password before they can log in
            if (user?.olduser!!) {
                activity?.let {
                    startActivity(Intent(it, ForgetPwdActivity::class.java).putExtra("phone", phone))
                }
            } else {
                // The user is stored and persisted before RefreshEvent is posted, so a subscriber
                // reading App.CURRENT_USER sees the new account.
                App.CURRENT_USER = user
                activity?.putSpValue(Constants.USER, user)
                EventBus.getDefault().post(RefreshEvent())
                activity?.finish()
            }
        })
    }

    private fun forgetPwd() {
        // This path passes no phone extra, unlike the old-user redirect.
        activity?.let {
            startActivity(Intent(it, ForgetPwdActivity::class.java))
        }


    }
}
