/*
 * Starts the process: it publishes the context, the instance and the current user in static
 * fields, and sets up libraries once. attachBaseContext installs MultiDex before onCreate runs.
 * onCreate then stores CONTEXT and CURRENT_APP, registers KtxManager for activity lifecycle
 * callbacks, loads native libraries through SoLoader and starts Fresco. The X5 web core is set up
 * in onCreate only when the saved IS_SHOW_DIALOG flag is false. The class also serves the React
 * Native host and the router callback.
 */
package com.evdalio.sjgj.bjsjgj

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.multidex.MultiDex
import com.tellevel.androidutilktx.core.lifecycle.KtxManager
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.github.mzule.activityrouter.router.RouterCallback
import com.github.mzule.activityrouter.router.RouterCallbackProvider
import com.github.mzule.activityrouter.router.SimpleRouterCallback
import com.tencent.smtt.sdk.QbSdk
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.react.RNJavaReactPackage
import kotlin.properties.Delegates

class App : Application(), ReactApplication, RouterCallbackProvider {

    /**
     * Built once per Application and returned by every getReactNativeHost call, so all React
     * Native screens share one host; developer support is off.
     */
    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            return listOf(
                    MainReactPackage(),
                    RNJavaReactPackage()
            )
        }
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun onCreate() {
        super.onCreate()
        // CONTEXT uses a notNull delegate, so reading it before this assignment throws
        // IllegalStateException.
        CONTEXT = applicationContext
        CURRENT_APP = this
        registerActivityLifecycleCallbacks(KtxManager)
        SoLoader.init(this, false)
        // Defaults to true when the key has never been saved, so in that case onCreate skips the
        // X5 setup.
        val showDialog = getSpValue(Constants.IS_SHOW_DIALOG, true)
        if (!showDialog) {
            initUmengConfig()
        }
        Fresco.initialize(this)
    }

    fun initUmengConfig() {
        // Only the view callback logs its Boolean result; onCoreInitFinished has an empty body.
        var preInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调
                logd(" onViewInitFinished is $arg0", "app")
            }

            override fun onCoreInitFinished() {

            }
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Secondary dex files must be loaded here, before onCreate or any class in them is used.
        MultiDex.install(this)
    }

    /**
     * Router Callback
     */
    override fun provideRouterCallback(): RouterCallback {
        // beforeOpen always returns false, and the other three hooks have empty bodies.
        return object : SimpleRouterCallback() {
            override fun beforeOpen(context: Context, uri: Uri?): Boolean {
                return false
            }

            override fun afterOpen(context: Context?, uri: Uri?) {

            }

            override fun error(context: Context, uri: Uri?, e: Throwable?) {

            }

            override fun notFound(context: Context, uri: Uri?) {

            }
        }
    }

    companion object {
        /**
         * The callbacks here treat a non-null CURRENT_USER as logged in; executeResponse sets it
         * to null on code 501.
         */
        var CURRENT_USER: User? = null
        var CURRENT_APP: App? = null
        var CONTEXT: Context by Delegates.notNull()
    }
}
