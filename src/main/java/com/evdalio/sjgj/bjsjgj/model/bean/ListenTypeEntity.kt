package com.evdalio.sjgj.bjsjgj.model.bean

/**
 * Holds an id and name pair; as a data class, equality compares both fields.
 */
data class ListenTypeEntity (
    val id:Int,
    val name:String
)
