/*
 * Keeps one shared Handler, created on the first getInstance call from the application context and
 * held through a weak reference; later calls return that same instance whatever context they pass.
 */
package com.evdalio.sjgj.bjsjgj.service.util

import android.content.Context
import android.os.Handler
import java.lang.ref.WeakReference

class HandlerUtil(context: Context) : Handler() {
    internal var mActivityReference: WeakReference<Context>

    init {
        this.mActivityReference = WeakReference(context)
    }

    companion object {

        private var instance: HandlerUtil? = null

        fun getInstance(context: Context): HandlerUtil {
            if (instance == null) {
                instance = HandlerUtil(context.applicationContext)
            }

            return instance as HandlerUtil
        }
    }
}
