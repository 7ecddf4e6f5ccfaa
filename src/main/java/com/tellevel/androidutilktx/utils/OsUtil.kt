/*
 * Tells vendor ROMs apart: isMIUI by a system property read through reflection, and isFlyme by a
 * case-insensitive match on Build.DISPLAY.
 */
package com.tellevel.androidutilktx.utils

import android.os.Build

object OsUtil {

    /**
     * MIUI sets this system property; other ROMs leave it empty.
     */
    fun isMIUI(): Boolean = !systemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    fun isFlyme(): Boolean = Build.DISPLAY?.contains("Flyme", true) == true

    /**
     * Any reflection failure gives null, which isMIUI reads as not MIUI.
     */
    private fun systemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }
}
