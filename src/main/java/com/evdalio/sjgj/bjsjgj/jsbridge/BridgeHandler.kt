package com.evdalio.sjgj.bjsjgj.jsbridge

/**
 * A native handler the page calls by name: data is what the page sent, function answers it.
 */
fun interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
