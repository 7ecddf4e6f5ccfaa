package com.evdalio.sjgj.bjsjgj.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.widget.TextView

/**
 * Plays one pronunciation clip at a time; the speaker icon (the right drawable of the view that
 * was tapped) blinks while it plays.
 */
object PronunciationMediaPlayer {

    private var player: MediaPlayer? = null
    private var blink: ValueAnimator? = null

    /**
     * Stops the clip that is playing, then plays url; a null or blank url only stops.
     */
    fun play(url: String?, context: Context, view: TextView) {
        release()
        if (url.isNullOrBlank()) return
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url))
            mediaPlayer.setOnPreparedListener {
                it.start()
                blinkIcon(view)
            }
            mediaPlayer.setOnCompletionListener { release() }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                release()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            release()
        }
    }

    fun release() {
        blink?.cancel()
        blink = null
        player?.release()
        player = null
    }

    private fun blinkIcon(view: TextView) {
        val icon = view.compoundDrawables[2]?.mutate() ?: return
        blink = ValueAnimator.ofInt(255, 80).apply {
            duration = 400
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { icon.alpha = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    icon.alpha = 255
                }
            })
            start()
        }
    }
}
