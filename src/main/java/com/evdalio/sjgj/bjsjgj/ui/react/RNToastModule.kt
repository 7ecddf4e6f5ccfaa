/*
 * Native module that JavaScript calls as "NavManager". It lets the React screen close
 * MyReactActivity and report a finished study plan. Finishing a plan sets ifplan on the current
 * user and saves that user to shared preferences under Constants.USER. It then posts a
 * RefreshEvent on the default EventBus so that subscribers reload.
 */
package com.evdalio.sjgj.bjsjgj.ui.react

import com.tellevel.androidutilktx.core.lifecycle.KtxManager
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import org.greenrobot.eventbus.EventBus

/**
 * 文件描述：RN调用JAVA的ToastModule类
 */
class RNToastModule(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext) {

    //定义在JavaScript中的模块名
    override fun getName(): String {
        return "NavManager"
    }

    //RN调用Native的方法,提供给JavaScript调用
    @ReactMethod
    fun pop_animation(isFinish: Boolean) {
        // Closes MyReactActivity, looked up by its class through KtxManager.
        KtxManager.finishActivity(MyReactActivity::class.java)
    }

    @ReactMethod
    fun user_finsh_studyplan(isRefresh: Boolean) {
        // If no user is logged in, nothing is saved, but the event below is still posted.
        App.CURRENT_USER?.let {
            it.ifplan = true
            reactApplicationContext.putSpValue(Constants.USER, App.CURRENT_USER)
        }
        // This is posted on every call, whether isRefresh is true or false.
        EventBus.getDefault().post(RefreshEvent())
    }


}
