/*
 * Holds a screen's settings as strings plus its raw originData bytes; only version can be changed,
 * and the generated equals compares originData by reference.
 */
package com.elrovia.led.debug.entity

data class UdpLed(
    val sourceIp: String?,
    val ip: String,
    val sn: String,
    val name: String,
    val width: String,
    val height: String,
    val gateway: String,
    val serverIp: String,
    val isCheck: Boolean,
    val originData: ByteArray,
    var version: String? = null,
    val dp: String,
    val lightMode: String,
    val light: String,
)
