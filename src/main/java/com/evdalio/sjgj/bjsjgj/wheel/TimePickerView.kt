/*
 * Builds a dialog of NumberPicker wheels, one for each enabled slot of the builder's six-slot type
 * (year through second), starting from the builder's date or now. Every wheel change calls
 * updateDays, which builds a date from the wheels through selected() and caps the day wheel at
 * that month's length. Confirm builds the same date and passes it to the listener together with
 * the view given to show.
 */
package com.evdalio.sjgj.bjsjgj.wheel

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.wheel.builder.TimePickerBuilder
import java.util.Calendar

/**
 * A date and time picker in a dialog: one wheel per field the builder's type shows, a cancel and a
 * confirm button; confirm gives the picked date to the builder's listener.
 */
class TimePickerView(private val builder: TimePickerBuilder) {

    private val context = builder.context
    /**
     * Never changed: selected() works on a clone, and fields that have no wheel keep this value.
     */
    private val start = builder.date ?: Calendar.getInstance()
    /**
     * Indexed like FIELDS and null where a field has no wheel, so index 2 holds the day wheel only
     * when days are shown.
     */
    private val wheels = arrayOfNulls<NumberPicker>(FIELDS.size)
    /**
     * Set by show, so the listener gets the view from the latest show call.
     */
    private var anchor: View? = null

    /**
     * The panel at the bottom of the dialog: buttons and wheels.
     */
    val dialogContainerLayout = LinearLayout(context)

    val dialog = Dialog(context)

    init {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        for (i in FIELDS.indices) {
            // A type array shorter than six leaves the remaining fields without a wheel.
            if (!builder.type.getOrElse(i) { false }) continue
            val wheel = NumberPicker(context)
            wheel.minValue = MIN[i]
            wheel.maxValue = MAX[i]
            // Calendar months run 0–11, but the wheel shows 1–12. For example, MONTH 0 (January)
            // appears as 1.
            wheel.value = start.get(FIELDS[i]) + if (FIELDS[i] == Calendar.MONTH) 1 else 0
            wheel.setOnValueChangedListener { _, _, _ -> updateDays() }
            wheels[i] = wheel
            row.addView(wheel)
            row.addView(TextView(context).apply { text = UNITS[i] })
        }
        // Runs once, after every wheel exists, so the day wheel's maximum fits the start month,
        // e.g. 30 for April.
        updateDays()

        val cancel = TextView(context).apply {
            text = "取消"
            setPadding(pad, pad, pad, pad)
            setOnClickListener {
                builder.cancelListener?.onClick(it)
                dialog.dismiss()
            }
        }
        val confirm = TextView(context).apply {
            text = "确定"
            setPadding(pad, pad, pad, pad)
            setOnClickListener {
                builder.listener.onTimeSelect(selected().time, anchor)
                dialog.dismiss()
            }
        }
        val buttons = LinearLayout(context)
        buttons.addView(cancel)
        // The zero-width view with weight 1 takes up the free space, which pushes cancel to the
        // left edge and confirm to the right.
        buttons.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        buttons.addView(confirm)

        dialogContainerLayout.orientation = LinearLayout.VERTICAL
        dialogContainerLayout.setBackgroundColor(Color.WHITE)
        dialogContainerLayout.addView(buttons)
        dialogContainerLayout.addView(row)
        val root = FrameLayout(context)
        // Bottom gravity inside the frame keeps the panel at the bottom of the dialog window.
        root.addView(dialogContainerLayout, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(root)
            // The transparent window background leaves only the white panel visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Shows the picker; v is handed to the listener with the picked date.
     */
    fun show(v: View) {
        anchor = v
        dialog.show()
    }

    /**
     * The start date with the value of every shown wheel put in.
     */
    private fun selected(): Calendar {
        val date = start.clone() as Calendar
        // No wheel sets milliseconds, so they are cleared.
        date.set(Calendar.MILLISECOND, 0)
        // The day is set to 1 before year and month change, so a 31st can't overflow into the next
        // month. For example, January 31 with the month set to 2 would otherwise become March.
        date.set(Calendar.DAY_OF_MONTH, 1)
        for (i in FIELDS.indices) {
            val wheel = wheels[i] ?: continue
            if (FIELDS[i] != Calendar.DAY_OF_MONTH) {
                date.set(FIELDS[i], wheel.value - if (FIELDS[i] == Calendar.MONTH) 1 else 0)
            }
        }
        // Without a day wheel the start day is used. Either way the day is capped at the picked
        // month's length, e.g. day 31 in month 2 of 2023 gives 28.
        val day = wheels[2]?.value ?: start.get(Calendar.DAY_OF_MONTH)
        date.set(Calendar.DAY_OF_MONTH, minOf(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)))
        return date
    }

    /**
     * The day wheel ends at the last day of the year and month picked.
     */
    private fun updateDays() {
        // Only the maximum is changed here. NumberPicker lowers a value that is above the new
        // maximum, e.g. 31 becomes 30 when April is picked.
        wheels[2]?.maxValue = selected().getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    companion object {
        /**
         * FIELDS, MIN, MAX and UNITS share one index, and builder.type follows the same order.
         */
        private val FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
        /**
         * These are wheel values, so months are 1–12. The day's 31 is lowered per month by
         * updateDays.
         */
        private val MIN = intArrayOf(1900, 1, 1, 0, 0, 0)
        private val MAX = intArrayOf(2100, 12, 31, 23, 59, 59)
        private val UNITS = arrayOf("年", "月", "日", "时", "分", "秒")
    }
}
