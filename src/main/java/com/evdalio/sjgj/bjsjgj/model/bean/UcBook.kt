/*
 * Immutable, serializable value holding a book's id, name and picture URL.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class UcBook(
    val id: Int, val name: String, val picUrl: String
) : Serializable
