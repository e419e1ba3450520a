/*
 * Base for inbound UDP messages: it wraps the received ByteBuf and an optional sender address, and
 * subclasses parse buf in decode. receiveMessage starts empty.
 */
package com.elrovia.led.debug.udp.message

import io.netty.buffer.ByteBuf

import java.net.InetSocketAddress

abstract class AbstractUpMessage {
    var receiveMessage = ""
    var buf: ByteBuf
    var socketAddress: InetSocketAddress? = null

    constructor(byteBuf: ByteBuf){
        this.buf = byteBuf
    }

    constructor(byteBuf: ByteBuf, socketAddress: InetSocketAddress?){
        this.buf = byteBuf
        this.socketAddress = socketAddress
    }

    @Throws(Exception::class)
    abstract fun decode()
}
