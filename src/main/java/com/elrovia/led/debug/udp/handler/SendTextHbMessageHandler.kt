/*
 * Forwards a text-send reply's result to the Handler as a SendText message.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.udp.message.up.SendTextNoSnMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class SendTextHbMessageHandler(val handler: Handler) : SimpleChannelInboundHandler<SendTextNoSnMessage>() {
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: SendTextNoSnMessage?) {
        val message = Message()
        message.what = ResponseTypeEnum.SendText.value
        // Falls back to "no" when msg or its result is null, so the receiver never gets a null
        // obj.
        message.obj = msg?.result ?: "no"
        handler.sendMessage(message)
    }
}
