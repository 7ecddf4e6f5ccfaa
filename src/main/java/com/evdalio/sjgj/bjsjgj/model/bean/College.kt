/*
 * Immutable record pairing a college name with its province name and numeric id.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

data class College(val id: Int, val provincename: String, val collegename: String)
