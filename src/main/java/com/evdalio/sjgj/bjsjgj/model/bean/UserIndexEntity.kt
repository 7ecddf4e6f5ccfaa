package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 个人中心首页相关
 */
data class UserIndexEntity(
    val courses: List<QualityCourse>, val books: List<UcBook>
) : Serializable
