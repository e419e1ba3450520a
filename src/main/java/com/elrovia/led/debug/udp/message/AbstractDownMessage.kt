/*
 * Base for outbound UDP messages: it holds the destination address, and each subclass fills buf
 * with its frame bytes when encode is called.
 */
package com.elrovia.led.debug.udp.message

import io.netty.buffer.ByteBuf

import java.net.InetSocketAddress

abstract class AbstractDownMessage {
    var buf: ByteBuf? = null
    var socketAddress : InetSocketAddress

    constructor(socketAddress:InetSocketAddress){
        this.socketAddress=socketAddress
    }

    @Throws(Exception::class)
    abstract fun encode()
}
