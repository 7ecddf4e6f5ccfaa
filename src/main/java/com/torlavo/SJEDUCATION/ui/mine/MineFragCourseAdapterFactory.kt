/*
 * Supplies a new MineCourseAdapter on every call, acting as a zero-argument function object.
 */
package com.torlavo.SJEDUCATION.ui.mine

import com.evdalio.sjgj.bjsjgj.adapter.MineCourseAdapter

internal object MineFragCourseAdapterFactory : () -> MineCourseAdapter {
    override fun invoke(): MineCourseAdapter =
        MineCourseAdapter()
}
