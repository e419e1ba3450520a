/*
 * Pairs each message type with a numeric code and a Chinese display label.
 */
package com.elrovia.led.debug.constant

enum class ResponseTypeEnum(val value: Int, val label: String) {
    SendMessage(0,"发送消息"),
    ReceiveMessage(1,"响应消息"),
    LedInfo(101,"电子屏信息应答"),
    LedVersion(102,"电子屏版本信息应答"),
    LedConfig(103,"电子屏修改配置应答"),
    SendText(104,"发送文本应答")
}
