/*
 * Posts a 2021 version reply to the Handler as an LedVersion message, using the same what code as
 * the 2019 handler so both replies reach the receiver under one code.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.LedVersion
import com.elrovia.led.debug.udp.message.up.QueryVersion2021ResponseMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class QueryVersion2021ResponseMessageHandler(val handler: Handler): SimpleChannelInboundHandler<QueryVersion2021ResponseMessage>() {
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: QueryVersion2021ResponseMessage?) {
        val message = Message()
        message.what = ResponseTypeEnum.LedVersion.value
        msg?.let {
            // Unlike the 2019 reply, this one supplies sn; a null msg still posts the message with
            // obj unset.
            message.obj = LedVersion(it.ip, it.sn, it.version)
        }
        handler.sendMessage(message)
    }
}
