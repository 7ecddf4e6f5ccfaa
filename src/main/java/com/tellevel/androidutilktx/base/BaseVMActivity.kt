/*
 * Gives an activity a view model chosen by providerVMClass and registers it as a lifecycle
 * observer. The view model's shared exception and error-message LiveData are routed to onError and
 * onFail.
 */
package com.tellevel.androidutilktx.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/**
 *  Can be used with 【ViewModel】.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * startObserve reads this field, so subclasses that keep that default must return a class from
     * providerVMClass.
     */
    lateinit var mViewModel: VM
        protected set

    /**
     * The ViewModel is created before super, so initView and initData can use it. Observing starts
     * only after both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    open fun providerVMClass(): Class<VM>? {
        return null
    }

    open fun startObserve() {
        // The null checks skip any null that is posted into these LiveData.
        mViewModel.mException.observe(this, { ex ->
            ex?.let { onError(it) }
        })
        mViewModel.mErrorMsg.observe(this, { failMsg ->
            failMsg?.let { onFail(it) }
        })
    }

    private fun initVM() {
        providerVMClass()?.let {
            // ViewModelProvider hands back the same instance after a configuration change, so the
            // view model's state survives rotation.
            mViewModel = ViewModelProvider(this).get(it)
            lifecycle.addObserver(mViewModel)
        }
    }

    open fun onError(e: Throwable) {}

    open fun onFail(failMsg: String) {}

    override fun onDestroy() {
        // Without this check, onDestroy would throw when no view model was created.
        if (::mViewModel.isInitialized) {
            lifecycle.removeObserver(mViewModel)
        }
        super.onDestroy()
    }
}
