package com.elrovia.led.debug.udp.constant

/**
 * 消息常量
 */
object MessageConsts {
    /**
     * 字符集名称
     */
    const val CHARSET_NAME = "GB2312"

    /**
     * 控制卡序列号长度
     */
    const val SN_LENGTH = 6
}
