/*
 * Supplies a new MineBookAdapter on every call, acting as a zero-argument function object.
 */
package com.torlavo.SJEDUCATION.ui.mine

import com.evdalio.sjgj.bjsjgj.adapter.MineBookAdapter

internal object MineFragBookAdapterFactory : () -> MineBookAdapter {
    override fun invoke(): MineBookAdapter =
        MineBookAdapter()
}
