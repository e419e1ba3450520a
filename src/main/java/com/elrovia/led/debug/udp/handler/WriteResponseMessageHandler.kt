/*
 * Logs each write open or close reply's result under the UDP tag; unlike the other handlers, it
 * posts nothing to the Handler.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler
import android.util.Log

import com.elrovia.led.debug.udp.message.up.WriteResponseMessage

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

class WriteResponseMessageHandler(val handler: Handler): SimpleChannelInboundHandler<WriteResponseMessage>(){
    override fun channelRead0(ctx: ChannelHandlerContext?, msg: WriteResponseMessage?) {
        Log.i("UDP", "打开或关闭写保护：${msg?.result}")
    }
}
