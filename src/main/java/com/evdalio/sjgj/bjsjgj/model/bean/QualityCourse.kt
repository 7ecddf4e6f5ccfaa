package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

//优质课程
data class QualityCourse(
        val id:Int,//课程的id
        val name:String,//课程名
        val subject:String,//学科名
        val img:String,//图片地址
        val price:Double,
        val preVideo:String,//预览视频
        val teachername:String,//老师名
        val buynum:Int,//已购人数
        val star:Int//推荐星级
):Serializable
