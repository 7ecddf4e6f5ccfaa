/*
 * Collects a book's serial number, card id and password, checks that each is non-empty, and asks
 * the view model to bind the book. Tapping submit shows a loading indicator, which is dismissed
 * when submitResponse emits and also in onError and onFail. checkInput must succeed before
 * bookBind runs, because it fills the lateinit fields that the call reads.
 */
package com.evdalio.sjgj.bjsjgj.ui.bookRegistration

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R

@Router("booknote")
class BookRegistrationActivity : BaseVMActivity<BookRegistrationViewModel>(), View.OnClickListener {

    /**
     * These stay unset until checkInput reaches them, and reading an unset lateinit field throws.
     */
    private lateinit var serialNumber: String
    private lateinit var cardid: String
    private lateinit var password: String

    override fun providerVMClass(): Class<BookRegistrationViewModel>? =
        BookRegistrationViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.book_registration_act
    }

    override fun initView() {

        findViewById<Toolbar>(R.id.mToolbar).setNavigationIcon(R.mipmap.arraw_back)
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<Toolbar>(R.id.mToolbar).setTitle(R.string.newbook_registration)

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)


    }

    override fun initData() {

    }

    override fun startObserve() {
        super.startObserve()
        // Any emitted value counts as success: its content is ignored, a confirmation toast is
        // shown and the screen closes.
        mViewModel.submitResponse.observe(this, Observer {
            dismissLoading()
            toast("图书绑定成功")
            finish()
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSubmit -> {
                submit()
            }
        }
    }

    private fun submit() {
        if (checkInput()) {
            showLoading()
            mViewModel.bookBind(serialNumber, cardid, password)
        }
    }

    /**
     * Fields are read in order and the check stops at the first empty one, so only one message
     * appears; for example, an empty serial number returns false before the card id is read. Input
     * made only of spaces passes as non-empty.
     */
    private fun checkInput(): Boolean {
        serialNumber = findViewById<EditText>(R.id.etSerialNumber).text.toString()
        if (serialNumber.isEmpty()) {
            toast("图书序列号不能为空")
            return false
        }
        cardid = findViewById<EditText>(R.id.etCardid).text.toString()
        if (cardid.isEmpty()) {
            toast("图书卡号不能为空")
            return false
        }
        password = findViewById<EditText>(R.id.etPassword).text.toString()
        if (password.isEmpty()) {
            toast("图书密码不能为空")
            return false
        }
        return true
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        // The empty lambda means this screen adds nothing beyond what onNetError does itself.
        onNetError(e) {}
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }
}
