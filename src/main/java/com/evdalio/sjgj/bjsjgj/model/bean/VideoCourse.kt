/*
 * Immutable Serializable record of one course listing: ten read-only properties, two of them Float
 * prices, and no behaviour of its own.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class VideoCourse(
        val name: String,
        val subject: String,
        val img: String,
        val salemode: Int,
        val sprice: Float,
        val price: Float,
        val buynum: Int,
        val star: Int,
        val detail: String,
        val id: Int
) : Serializable {
}
