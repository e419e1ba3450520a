/*
 * Turns a decoded device query reply into a UdpLed and posts it to the Handler as an LedInfo
 * message.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.os.Message

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.udp.message.up.QueryResponseMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class QueryResponseMessageHandler(val handler: Handler) : SimpleChannelInboundHandler<QueryResponseMessage>(){
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: QueryResponseMessage?) {
        val message = Message()
        message.what = ResponseTypeEnum.LedInfo.value
        msg?.let {
            // Each !! throws if the decoder left that field null, and then nothing is posted. A
            // null msg still posts LedInfo with obj unset. The boolean starts false and version is
            // left null here.
            message.obj = UdpLed(it.sourceIp, it.ip!!, it.sn!!, it.name!!, it.width!!, it.height!!, it.gateway!!, it.serverIp!!, false, it.originData, null,
            it.dp!!, it.lightMode!!, it.light!!)
        }
        handler.sendMessage(message)
    }
}
