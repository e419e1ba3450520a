/*
 * Posts a 2019 version reply to the Handler as an LedVersion message carrying the reply's ip and
 * version.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.LedVersion
import com.elrovia.led.debug.udp.message.up.QueryVersion2019ResponseMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class QueryVersion2019ResponseMessageHandler(val handler: Handler): SimpleChannelInboundHandler<QueryVersion2019ResponseMessage>() {
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: QueryVersion2019ResponseMessage?) {
        val message = Message()
        message.what = ResponseTypeEnum.LedVersion.value
        msg?.let {
            // sn is passed as null for this reply type; a null msg still posts the message with
            // obj unset.
            message.obj = LedVersion(it.ip, null, it.version)
        }
        handler.sendMessage(message)
    }
}
