package com.evdalio.sjgj.bjsjgj.wheel.builder

import android.content.Context
import android.view.View
import com.evdalio.sjgj.bjsjgj.wheel.TimePickerView
import com.evdalio.sjgj.bjsjgj.wheel.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Sets up a TimePickerView: which wheels show, the date it starts on, what cancel does.
 */
class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {

    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var date: Calendar? = null
    internal var cancelListener: View.OnClickListener? = null

    /**
     * The wheels shown: year, month, day, hour, minute, second.
     */
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    /**
     * The date the wheels start on; now when not set.
     */
    fun setDate(date: Calendar): TimePickerBuilder {
        this.date = date
        return this
    }

    fun addOnCancelClickListener(listener: View.OnClickListener): TimePickerBuilder {
        cancelListener = listener
        return this
    }

    // The picker is always a dialog, and its wheels (NumberPickers) always show three rows at their
    // own spacing, without fading; these three settings change nothing.
    fun isDialog(isDialog: Boolean): TimePickerBuilder = this

    fun setItemVisibleCount(count: Int): TimePickerBuilder = this

    fun setLineSpacingMultiplier(multiplier: Float): TimePickerBuilder = this

    fun isAlphaGradient(isAlphaGradient: Boolean): TimePickerBuilder = this

    fun build(): TimePickerView = TimePickerView(this)
}
