/*
 * Holds one logged message with its time, sender and type; type defaults to SendMessage.
 */
package com.elrovia.led.debug.entity

import com.elrovia.led.debug.constant.ResponseTypeEnum

data class UdpMessage(
    val time: String = "",
    val senderIp: String = "",
    val message: String = "",
    val type: ResponseTypeEnum = ResponseTypeEnum.SendMessage
)
