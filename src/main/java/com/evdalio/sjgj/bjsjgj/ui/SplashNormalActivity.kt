package com.evdalio.sjgj.bjsjgj.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.tellevel.androidutilktx.base.CompatStatusBarActivity
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.guide.GuideActivity

class SplashNormalActivity : CompatStatusBarActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //在锁屏上显示并解除键盘锁
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        //隐藏导航栏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        //设置全屏，不会被压缩
        window.decorView.systemUiVisibility = (
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
        setContentView(R.layout.splash_act)
        //导航栏颜色也可以正常设置
        setImmersiveStatusBar(true, R.color.color_ffffff)
        // With no stored value the default is true, so the guide screen is shown.
        if (getSpValue(Constants.IS_FIRST,true))
        {
            // Waits one second, then finishes so the splash screen does not stay on the back
            // stack.
            handler.postDelayed({
                startActivity(Intent(this, GuideActivity::class.java));
                finish()
            }, 1000)
        }else
        {
            handler.postDelayed({
                startActivity(Intent(this, MainActivity::class.java));
                finish()
            }, 1000)
        }




    }

    // A splash left within its second opens nothing
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
