package com.evdalio.sjgj.bjsjgj.model.bean

//搜索结果
data class SearchEntity(
        val courses:List<QualityCourse>
)
