/*
 * Serializable value carrying plan settings: type id, per-day count, day total, last update day,
 * master count and current position.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * uid is a Long here, while CoursePlan stores uid as an Int.
 */
data class CreatePlanEntity(val id: Int, val uid: Long, val typeId: Int,
                            val perDayCount: Int, val days: Int,
                            val lastUpdateDay: String, val masterCount: Int,
                            val current: Int): Serializable
