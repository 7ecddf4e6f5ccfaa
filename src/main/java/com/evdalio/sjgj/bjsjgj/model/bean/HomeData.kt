package com.evdalio.sjgj.bjsjgj.model.bean

/**
 * Groups three immutable lists of teachers, books and courses into a single value.
 */
data class HomeData(
    val teacher: List<FamousTeacher>,
    val book: List<Book>,
    val course: List<QualityCourse>
)
