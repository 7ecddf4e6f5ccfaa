/*
 * Abstract activity base that sets up every screen in a fixed order in onCreate: layout from
 * getLayoutResId, then the status bar, then initView, then initData. It also holds one loading
 * dialog that cannot be cancelled; showLoading builds it on first use and shows it, and
 * dismissLoading hides it but keeps it for reuse.
 */
package com.tellevel.androidutilktx.base

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.tellevel.androidutilktx.R
import com.tellevel.androidutilktx.ext.dp2px

/**
 * Can be used without ViewModel，
 */
abstract class BaseActivity : CompatStatusBarActivity() {

    /**
     * Default is an immersive status bar in white; subclasses can override it.
     */
    open fun setStatusBar() {
        setImmersiveStatusBar(true, android.R.color.white)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, so subclasses can look up their views there.
        setContentView(getLayoutResId())
        setStatusBar()
        initView()
        initData()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    open fun onLoadRetry() {
        return
    }

    protected fun startActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    /**
     * Adds only one Boolean extra, stored under name.
     */
    protected fun startActivity(clazz: Class<*>, name: String, value: Boolean) {
        startActivity(Intent(this, clazz).putExtra(name, value))
    }

    /**
     * Stays null until initLoadingDialog runs, so dismissLoading before any showLoading does
     * nothing.
     */
    var loadingDialog: AlertDialog? = null

    open fun initLoadingDialog() {
        // Builds the dialog only once; later calls reuse the same instance.
        if (loadingDialog == null) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setCancelable(false)
            val inflater = LayoutInflater.from(this)
            val inflate_view = inflater.inflate(R.layout.layout_loading_dialog, null)
            dialogBuilder.setView(inflate_view)
            loadingDialog = dialogBuilder.create()
        }
    }

    open fun showLoading() {
        initLoadingDialog()
        loadingDialog?.apply {
            show()
            // Size, gravity and background are set after show(), so every call makes the dialog
            // 100 by 100 dp, centred, with a transparent background.
            val params = window!!.attributes
            params.width = dp2px(this@BaseActivity, 100)
            params.height = dp2px(this@BaseActivity, 100)
            params.gravity = Gravity.CENTER
            window?.attributes = params
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    open fun dismissLoading() {
        loadingDialog?.apply {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
