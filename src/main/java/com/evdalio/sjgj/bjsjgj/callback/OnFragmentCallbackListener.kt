package com.evdalio.sjgj.bjsjgj.callback

import com.tellevel.androidutilktx.base.BaseFragment

/**
 * A child screen of the recite-words tab asks its host to show frag in its place.
 */
interface OnFragmentCallbackListener {
    fun onCallback(frag: BaseFragment)
}
