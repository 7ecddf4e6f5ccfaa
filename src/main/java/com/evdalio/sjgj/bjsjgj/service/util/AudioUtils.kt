/*
 * Formats playback durations as text: makeTimeString turns milliseconds into a zero-padded
 * minutes:seconds string, and makeShortTimeString splits seconds into hours, minutes and seconds
 * and fills a string resource chosen by whether hours is zero.
 */
package com.evdalio.sjgj.bjsjgj.service.util

import android.content.Context
import com.evdalio.sjgj.bjsjgj.R

class AudioUtils{
    companion object {
        //生成进度条描述文本
        fun makeTimeString(milliSecs: Long): String {
            val sb = StringBuffer()
            // Minutes are not capped at 60, so 3,725,000 ms gives 62 minutes and 5 seconds,
            // printed as 62:05.
            val minutes = milliSecs / (1000 * 60)
            val seconds = milliSecs % (1000 * 60) / 1000

            if (minutes < 10)
                sb.append("0$minutes").append(":")
            else
                sb.append("$minutes" ).append(":")

            if (seconds < 10)
                sb.append("0$seconds")
            else
                sb.append("$seconds")

            return sb.toString()
        }

        fun makeShortTimeString( context: Context,secs: Long): String {
            val hours = secs / 3600
            val minutes = secs % 3600 / 60
            val seconds = secs % 60
            val durationFormat = context.resources.getString(if (hours == 0L) R.string.durationformatshort else R.string.durationformatlong)
            return String.format(durationFormat, hours, minutes, seconds)
        }
    }


}
