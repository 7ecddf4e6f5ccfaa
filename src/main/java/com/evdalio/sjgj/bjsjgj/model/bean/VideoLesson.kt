/*
 * Immutable Serializable record of one lesson, keeping separate audio and video URLs and detail
 * strings, holding data only.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * Data-class equality covers all eleven properties, so two lessons with the same id but any other
 * differing field are unequal.
 */
data class VideoLesson(val id: Int,
                       val title: String,
                       val subject: String,
                       val lessontype: Int,
                       val audioUrl: String,
                       val videoUrl: String,
                       val saletype: Int,
                       val audioLrc: String,
                       val img: String,
                       val videoDetail: String,
                       val audioDetail: String) : Serializable
