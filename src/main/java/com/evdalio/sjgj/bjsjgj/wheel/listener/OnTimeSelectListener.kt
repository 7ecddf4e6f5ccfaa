package com.evdalio.sjgj.bjsjgj.wheel.listener

import android.view.View
import java.util.Date

/**
 * Gets the date picked in a TimePickerView; v is the view given to show().
 */
fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
