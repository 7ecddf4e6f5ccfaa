package com.evdalio.sjgj.bjsjgj.model.bean

/**
 * Holds a type string, a detail string and an integer id as one immutable result.
 */
data class QcodeResult(
    val type: String,
    val detail: String,
    val id: Int
)
