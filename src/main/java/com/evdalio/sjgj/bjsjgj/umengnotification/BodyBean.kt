/*
 * Immutable holder for a notification body's text and display flags, used as the body of
 * MIPushBean. Every field is a non-null String.
 */
package com.evdalio.sjgj.bjsjgj.umengnotification

/**
 * The play_ flags are Strings, not Booleans.
 */
data class BodyBean(val after_open: String,    //跳转动作
                    val play_lights: String,   //是否亮灯
                    val ticker: String,       //	通知托盘内的文字
                    val play_vibrate: String,   //是否震动
                    val activity: String,       //	处理通知的activity
                    val text: String,         //	通知内容正文
                    val title: String,         //通知标题
                    val play_sound: String)      //是否有提示音
