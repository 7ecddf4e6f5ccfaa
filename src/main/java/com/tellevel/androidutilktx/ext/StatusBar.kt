/*
 * Puts the activity's content under a transparent status bar and, when asked, turns the status
 * bar's icons and text dark. setImmersiveStatusBar always calls setTranslucentStatus first, then
 * the dark-icon step, which tries three ways one after another: MIUI's window extra flags, Flyme's
 * meizuFlags field (both by reflection), and the platform flag on API 23 and up. Each reflective
 * try catches its own exception, so a failure on one ROM never stops the next.
 */
package com.tellevel.androidutilktx.ext

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.tellevel.androidutilktx.utils.OsUtil
import java.lang.reflect.Field

fun Activity.setTranslucentStatus() {
    if (Build.VERSION.SDK_INT >= 21) {
        // statusBarColor only takes effect with the translucent flag cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val deco = window.decorView
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        deco.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    } else if (Build.VERSION.SDK_INT >= 19) {
        // API 19 and 20 have no statusBarColor, so the translucent flag is the only option there;
        // below 19 nothing changes.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}


fun Activity.setImmersiveStatusBar(fontIconDark: Boolean, statusBarColor: Int) {
    setTranslucentStatus()

    if (fontIconDark
        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || OsUtil.isMIUI() || OsUtil.isFlyme())
    ) {
        setStatusBarFontIconDark(true)
    }
}

private fun Activity.setStatusBarFontIconDark(dark: Boolean) {
    // miui
    try {
        val clazz = window.javaClass
        val layoutParams =
            Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field =
            layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val extraFlagField =
            clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        if (dark) {
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag) //状态栏透明且黑色字体
        } else {
            extraFlagField.invoke(window, 0, darkModeFlag) //清除黑色字体
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // flyme
    try {
        val window: Window = this.getWindow()
        val lp: WindowManager.LayoutParams = window.getAttributes()
        val darkFlag: Field = WindowManager.LayoutParams::class.java
            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val meizuFlags: Field = WindowManager.LayoutParams::class.java
            .getDeclaredField("meizuFlags")
        darkFlag.setAccessible(true)
        meizuFlags.setAccessible(true)
        // Example: with bit 0b0001 and meizuFlags 0b0100, dark gives 0b0101 and light gives 0b0100
        // again; other bits are kept.
        val bit: Int = darkFlag.getInt(null)
        var value: Int = meizuFlags.getInt(lp)
        if (dark) {
            value = value or bit
        } else {
            value = value and bit.inv()
        }
        meizuFlags.setInt(lp, value)
        // The field is changed on a copy's owner only, so setAttributes is what makes the window
        // apply it.
        window.setAttributes(lp)
    } catch (e: Exception) {
        e.printStackTrace()
    }


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark) { //Android深色字体图标适配
        val decorView = window.decorView
        // This assignment replaces every flag, so LAYOUT_STABLE set by setTranslucentStatus is not
        // kept.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
