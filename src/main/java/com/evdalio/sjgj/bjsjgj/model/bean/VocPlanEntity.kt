package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 词汇计划
 * id 计划id
 * total 总词数
 * mainType 主类型
 * subType 子类型
 * masterCount 已掌握数
 * isSelected 是否选中
 */
data class VocPlanEntity(
        val id: Int,
        val total: Int,
        val mainType: String,
        val subType: String,
        val masterCount: Int,
        var isSelected: Boolean = false
) : Serializable
