/*
 * Immutable, serializable message record; each field, including ctime, is stored as given.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class UcMessage(
    val id: Int, val uid: Int, val img: String, val title: String, val msg: String, val ctime: String, val url: String
) : Serializable
