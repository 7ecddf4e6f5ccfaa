// Stands in for zBarLibary's QRUtils: the screen size.
package cn.bertsir.zbar.utils

import android.content.Context

class QRUtils private constructor() {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    companion object {
        private val utils = QRUtils()

        fun getInstance() = utils
    }
}
