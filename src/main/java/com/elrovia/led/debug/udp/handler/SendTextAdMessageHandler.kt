/*
 * Posts the result of a text-send reply to the Handler under the SendText code.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.udp.message.up.SendTextNoSnMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class SendTextAdMessageHandler(val handler: Handler) : SimpleChannelInboundHandler<SendTextNoSnMessage>() {
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: SendTextNoSnMessage?) {
        val message = Message()
        message.what = ResponseTypeEnum.SendText.value
        // A null message or a null result is reported as the string "no", so obj is always a
        // string.
        message.obj = msg?.result ?: "no"
        handler.sendMessage(message)
    }
}
