/*
 * Serializable user profile; its var fields can be changed in place.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * address has no default, so callers must always pass it, while the two flags before it default to
 * false.
 */
data class User(
    var birthday: String, val gender: Int, var avatarurl: String, var nickname: String, var token: String, val studytime: String, val points: Int, val mobile: String, var ifword: Boolean = false,//是否设置了答题密保
    val olduser: Boolean = false,//是否是老用户
    val address: String//用户详细联系地址
    , var ifplan: Boolean = false//是否制定学习计划
) : Serializable
