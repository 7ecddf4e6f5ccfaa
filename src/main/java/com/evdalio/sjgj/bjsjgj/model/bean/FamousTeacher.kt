/*
 * Holds one teacher's profile fields; it is Serializable because the Serializable LessonDetail
 * embeds it.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class FamousTeacher(
    val id: Int,
    val name: String,
    val college: String,
    val domain: String,
    val subject: String,
    val faceimg: String,
    val detail: String
):Serializable
