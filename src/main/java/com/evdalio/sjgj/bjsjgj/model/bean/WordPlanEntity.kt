package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 词汇计划列表 实体类
 */
data class WordPlanEntity (
        val mainType: String,
        val subList: List<SubPlanEntity>
) : Serializable
