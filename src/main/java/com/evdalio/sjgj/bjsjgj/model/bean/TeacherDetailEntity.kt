package com.evdalio.sjgj.bjsjgj.model.bean

//老师详情
data class TeacherDetailEntity(
        val teacher: FamousTeacher,
        val courses:List<QualityCourse>
)
