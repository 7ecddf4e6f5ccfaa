package com.evdalio.sjgj.bjsjgj.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

/**
 * Plays a listening list in the background, in the ":remote" process. PlayingActivity talks to it
 * through Messengers: PLAY (data "list", "position"), TOGGLE, NEXT, PREVIOUS and STATE are each
 * answered with STATE (arg1 = index in the list, arg2 = 1 while playing, data "position" and
 * "duration" in ms).
 */
class MediaService : Service() {
    private val player = android.media.MediaPlayer()
    private var list: List<PlayEntity> = listOf()
    private var index = -1
    private var prepared = false
    private var client: Messenger? = null

    private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        client = msg.replyTo
        when (msg.what) {
            PLAY -> {
                msg.data.classLoader = PlayEntity::class.java.classLoader
                list = msg.data.getParcelableArrayList<PlayEntity>("list") ?: listOf()
                play(msg.data.getInt("position"))
            }
            TOGGLE -> if (prepared) {
                if (player.isPlaying) player.pause() else player.start()
            }
            NEXT -> play(index + 1)
            PREVIOUS -> play(index - 1)
        }
        report()
        true
    })

    override fun onCreate() {
        super.onCreate()
        player.setOnPreparedListener {
            prepared = true
            it.start()
            report()
        }
        // At the end of an item the next one of the list follows; the last one just stops.
        player.setOnCompletionListener {
            if (index + 1 < list.size) play(index + 1)
            report()
        }
    }

    /**
     * An index outside the list is ignored, so previous on the first item and next on the last do
     * nothing.
     */
    private fun play(position: Int) {
        if (position !in list.indices) return
        index = position
        prepared = false
        player.reset()
        player.setDataSource(list[position].listeningAudio)
        player.prepareAsync()
    }

    private fun report() {
        val msg = Message.obtain(null, STATE, index, if (prepared && player.isPlaying) 1 else 0)
        msg.data.putInt("position", if (prepared) player.currentPosition else 0)
        msg.data.putInt("duration", if (prepared) player.duration else 0)
        try {
            client?.send(msg)
        } catch (e: RemoteException) {
            client = null
        }
    }

    override fun onBind(intent: Intent): IBinder = messenger.binder

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    companion object {
        const val PLAY = 1
        const val TOGGLE = 2
        const val NEXT = 3
        const val PREVIOUS = 4
        const val STATE = 5
    }
}
