package com.evdalio.sjgj.bjsjgj.ui.base

import android.os.Bundle
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.base.BaseViewModel
import org.greenrobot.eventbus.EventBus

/**
 * A BaseVMFragment that receives EventBus events from create to destroy, so events posted while
 * its activity is in the background still arrive.
 */
abstract class BaseEventFragment<VM : BaseViewModel> : BaseVMFragment<VM>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
