/*
 * Reports a successful flash write after a config update to the Handler as LedConfig, with obj
 * true.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.udp.message.up.UpdateConfigResponseMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class UpdateConfigResponseMessageHandler(val handler: Handler) : SimpleChannelInboundHandler<UpdateConfigResponseMessage>() {
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: UpdateConfigResponseMessage?) {
        // Only this exact result string triggers a post; any other result, or a null msg, sends
        // nothing, so the receiver gets no failure message.
        if (msg?.result == "写flash成功") {
            val message = Message()
            message.what = ResponseTypeEnum.LedConfig.value
            message.obj = true
            handler.sendMessage(message)
        }
    }
}
