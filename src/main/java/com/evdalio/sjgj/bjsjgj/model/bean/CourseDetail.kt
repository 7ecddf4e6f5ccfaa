/*
 * Groups one course with its teacher, lessons and three boolean flags; serializing it also
 * serializes those nested objects.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class CourseDetail(val teacher: FamousTeacher, val course: VideoCourse,
                        val lessons: List<VideoLesson>, val iforder: Boolean,
                        val ifpromotion: Boolean, val ifstar: Boolean): Serializable
