/*
 * Immutable value holding one book's listing data, including two separate price fields.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

data class Book(val id: Int, val name: String, val brief: String, val picUrl: String,
                val isNew: Boolean, val isHot: Boolean, val counterPrice: Double,
                val retailPrice: Double)
