package com.evdalio.sjgj.bjsjgj.service

import android.content.Intent
import com.evdalio.sjgj.bjsjgj.App

/**
 * The listening player's background service, seen from the app's main process.
 */
object MediaPlayer {

    /**
     * Stops MediaService, which then ends playback once no screen is bound to it; does nothing
     * when it is not running.
     */
    fun exitService() {
        App.CONTEXT.stopService(Intent(App.CONTEXT, MediaService::class.java))
    }
}
