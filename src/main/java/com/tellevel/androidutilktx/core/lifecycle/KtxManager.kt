/*
 * Finishes all tracked activities, those of one class, or the newest, always on the main thread.
 * The list changes only in onActivityCreated and onActivityDestroyed, so nothing is tracked unless
 * this object is registered with the Application.
 */
package com.tellevel.androidutilktx.core.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * The stack of live activities of the whole app, fed by the Application's activity callbacks;
 * the last one created is the current one.
 */
object KtxManager : Application.ActivityLifecycleCallbacks {

    /**
     * AppTest reads this field by reflection under this name, so renaming it breaks that test.
     */
    private val activities = mutableListOf<Activity>()

    fun finishAllActivity() = onMain {
        activities.toList().forEach { it.finish() }
    }

    fun finishActivity(clazz: Class<*>) = onMain {
        // The class must match exactly, so an activity whose class is a subclass of clazz keeps
        // running.
        activities.filter { it.javaClass == clazz }.forEach { it.finish() }
    }

    fun finishCurrentActivity() = onMain {
        activities.lastOrNull()?.finish()
    }

    private fun onMain(action: () -> Unit) {
        // From another thread the action is posted, so it runs after the caller has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
