package com.tellevel.androidutilktx.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider

/**
 *  Can be used with 【ViewModel】.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    lateinit var mViewModel: VM
        protected set

    /**
     * The ViewModel is created before super, so initView can use it. Observing starts only after
     * initView, for the view's lifetime: a new view observes afresh and the old one's observers go.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initVM()
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }

    /**
     * If this returns null, mViewModel stays uninitialized and startObserve throws when it reads
     * mViewModel.
     */
    open fun providerVMClass(): Class<VM>? {
        return null
    }

    open fun startObserve() {
        mViewModel.mException.observe(viewLifecycleOwner, { ex ->
            ex?.let { onError(it) }
        })
        mViewModel.mErrorMsg.observe(viewLifecycleOwner, { failMsg ->
            failMsg?.let { onFail(it) }
        })
    }

    private fun initVM() {
        providerVMClass()?.let {
            mViewModel = ViewModelProvider(this).get(it)
            mViewModel.let { it1 -> lifecycle.addObserver(it1) }
        }
    }

    open fun onError(e: Throwable) {}

    open fun onFail(failMsg: String) {}

    override fun onDestroy() {
        // The guard is needed because a null providerVMClass never assigns mViewModel.
        if (::mViewModel.isInitialized) {
            mViewModel.let { lifecycle.removeObserver(it) }
        }
        super.onDestroy()
    }


}
