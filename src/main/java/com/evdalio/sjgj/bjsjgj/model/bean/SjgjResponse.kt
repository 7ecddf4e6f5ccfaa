package com.evdalio.sjgj.bjsjgj.model.bean

/*基本数据类型model*/
data class SjgjResponse<out T>(
        val code: Int,//返回码
        val msg: String,//返回的消息
        val data: T//数据
)
