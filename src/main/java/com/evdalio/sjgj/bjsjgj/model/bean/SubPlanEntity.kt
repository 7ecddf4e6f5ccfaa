package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 子计划数据 MODEL
 */
data class SubPlanEntity(val id: Int, val subType: String) : Serializable
