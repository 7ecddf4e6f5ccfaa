package com.evdalio.sjgj.bjsjgj.model.bean

/**
 * Pairs an img string with a ck string as one immutable value.
 */
data class ImgCode(
    val img: String,
    val ck: String
)
