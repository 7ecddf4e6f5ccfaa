/*
 * Immutable, serializable record of three integers, uid, point and sign, kept as supplied.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class UcSign(
    val uid: Int, val point: Int, val sign: Int
) : Serializable
