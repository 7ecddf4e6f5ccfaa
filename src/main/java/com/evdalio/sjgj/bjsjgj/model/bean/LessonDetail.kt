package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * Bundles a teacher, one lesson, a lesson list and the iforder flag; serializing it needs every
 * nested type to be Serializable.
 */
data class LessonDetail(
    val teacher: FamousTeacher,
    val lesson: VideoLesson,
    val lessons: List<VideoLesson>,
    val iforder: Boolean
):Serializable
