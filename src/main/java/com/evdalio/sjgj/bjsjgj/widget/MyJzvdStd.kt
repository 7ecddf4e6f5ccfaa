package com.evdalio.sjgj.bjsjgj.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * The app's video player: the JiaoZi standard player as it is.
 */
class MyJzvdStd : JzvdStd {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
