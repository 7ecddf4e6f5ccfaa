/*
 * Links the player screen to MediaService with two Messengers: commands go out through service,
 * and STATE replies come back through client, where show() draws them. Once the connection is up,
 * the list is sent with PLAY and tick asks for STATE every second. The buttons only send commands,
 * and the screen changes only when a reply arrives. Leaving the screen stops the polling and
 * unbinds, while the started service keeps playing.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.bumptech.glide.Glide
import com.tellevel.androidutilktx.base.BaseActivity
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.MediaService
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import com.evdalio.sjgj.bjsjgj.service.util.AudioUtils
import com.evdalio.sjgj.bjsjgj.service.util.HandlerUtil
import kotlinx.android.synthetic.main.playing_act.*

/**
 * The listening player: plays "list" from "position" through MediaService and shows the current
 * item, play/pause, previous/next and the progress, asked from the service once a second.
 */
class PlayingActivity : BaseActivity() {
    // If the intent has no "list", this is empty, and show() then never fills in item details
    // because no index is in range.
    private val list by lazy { intent.getParcelableArrayListExtra<PlayEntity>("list") ?: arrayListOf() }
    private var index = -1
    private var service: Messenger? = null
    // Replies are handled on the main looper, so show() can update views directly.
    private val client = Messenger(Handler(Looper.getMainLooper()) {
        show(it)
        true
    })
    private val handler by lazy { HandlerUtil.getInstance(this) }
    private val tick = object : Runnable {
        override fun run() {
            send(MediaService.STATE)
            // The runnable reposts itself, so polling goes on until onDestroy removes it.
            handler.postDelayed(this, 1000)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            service = Messenger(binder)
            // Every caller opens this screen with "replay" set, so the list always plays afresh.
            send(MediaService.PLAY, Bundle().apply {
                putParcelableArrayList("list", list)
                putInt("position", intent.getIntExtra("position", 0))
            })
            // Polling starts only after the connection exists, because send drops every message
            // while service is null.
            handler.post(tick)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    override fun getLayoutResId(): Int = R.layout.playing_act

    override fun initView() {
        btnPlay.setOnClickListener { send(MediaService.TOGGLE) }
        btnPrevious.setOnClickListener { send(MediaService.PREVIOUS) }
        btnNext.setOnClickListener { send(MediaService.NEXT) }
    }

    /**
     * Started as well as bound, so playback goes on after this screen closes.
     */
    override fun initData() {
        val intent = Intent(this, MediaService::class.java)
        startService(intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun send(what: Int, data: Bundle? = null) {
        val msg = Message.obtain(null, what)
        data?.let { msg.data = it }
        msg.replyTo = client
        // While unbound, service is null and the command is dropped without notice. replyTo tells
        // MediaService where to send its STATE answer.
        service?.send(msg)
    }

    private fun show(msg: Message) {
        // Item details are redrawn only when the index changes, so the image is not reloaded on
        // every one-second tick. The service's starting index of -1 is skipped here.
        if (msg.arg1 != index && msg.arg1 in list.indices) {
            index = msg.arg1
            val item = list[index]
            tvName.text = item.name
            tvAuthor.text = item.author
            tvWord.text = item.listeningWord
            Glide.with(this).load(item.img).into(img)
        }
        btnPlay.text = if (msg.arg2 == 1) "暂停" else "播放"
        val position = msg.data.getInt("position")
        val duration = msg.data.getInt("duration")
        // Duration is 0 until the service has prepared the item. At 95000 of 180000 ms, the labels
        // are formatted from 95 and 180 seconds.
        progressBar.max = duration
        progressBar.progress = position
        tvCurrent.text = AudioUtils.makeShortTimeString(this, position / 1000L)
        tvDuration.text = AudioUtils.makeShortTimeString(this, duration / 1000L)
    }

    override fun onDestroy() {
        // The tick is removed before unbinding, so no poll is sent after the connection goes away.
        handler.removeCallbacks(tick)
        unbindService(connection)
        super.onDestroy()
    }
}
