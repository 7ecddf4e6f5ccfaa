package com.evdalio.sjgj.bjsjgj.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * The countdown of a "get the SMS code" button: disabled and showing the seconds left, then
 * enabled again with a "get it again" text.
 */
class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long, private val textView: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = "重新获取"
    }
}
