/*
 * Start-field codes for card reply messages, each with a readable label; only the query reply code
 * needs more than one byte.
 */
package com.elrovia.led.debug.udp.constant

/**
 * ## 消息开始位枚举类
 */
enum class BeginEnum(val value: Int, val label: String) {
    WRITE_RESPONSE(0x08, "写保护应答开始位"),
    UPDATE_CONFIG_RESPONSE(0x0b, "修改配置信息应答消息开始位"),
    QUERY_RESPONSE(0x0206, "查询控制卡应答开始位"),
    Version_2019_RESPONSE(0x0c, "查询版本号应答开始位"),
    Version_2021_RESPONSE(0x12, "查询版本号应答开始位"),
    SEND_TEXT_HAS_SN_RESPONSE(0x09, "发送文本应答开始位-广告"),
    SEND_TEXT_NO_SN_RESPONSE(0x03, "发送文本应答开始位-环保"),
}
