/*
 * Serializable record tying a course name and image to a uid, plan text and progress.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class CoursePlan(val id: Int, val uid: Int, val coursename: String,
                      val courseimg: String, val currentplan: String, val progress: Int): Serializable
