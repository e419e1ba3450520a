/*
 * Describes text to send to the screen at ledIp; every other field has a default, and useTypeface
 * can be changed.
 */
package com.elrovia.led.debug.entity

data class SendText(
    val ledIp: String,
    val index: Int = 0,
    val typeface: Int = 0,
    val color: Int = 1,
    val effect: Int = 0,
    val speed: Int = 9,
    val stopTime: Int = 0,
    val content: String = "",
    var useTypeface: Boolean = false,
)
