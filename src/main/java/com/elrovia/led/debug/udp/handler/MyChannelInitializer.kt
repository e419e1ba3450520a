/*
 * Builds each new Netty channel's pipeline: the encoder and decoder first, then one inbound
 * handler per reply type, all sharing the same Android Handler. A SimpleChannelInboundHandler
 * takes only messages of its own type and passes others onward, so a decoded reply reaches the
 * first handler whose type matches.
 */
package com.elrovia.led.debug.udp.handler

import android.os.Handler

import com.elrovia.led.debug.udp.codec.UdpDecoder
import com.elrovia.led.debug.udp.codec.UdpEncoder

import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer

class MyChannelInitializer(val handler: Handler) : ChannelInitializer<Channel>() {
    override fun initChannel(channel: Channel) {
        channel.pipeline().apply {
            addLast(UdpEncoder(handler))
            addLast(UdpDecoder(handler))

            addLast(QueryResponseMessageHandler(handler))
            addLast(QueryVersion2019ResponseMessageHandler(handler))
            addLast(QueryVersion2021ResponseMessageHandler(handler))
            addLast(WriteResponseMessageHandler(handler))
            addLast(UpdateConfigResponseMessageHandler(handler))
            addLast(SendTextHbMessageHandler(handler))
            addLast(SendTextAdMessageHandler(handler))
        }
    }
}
