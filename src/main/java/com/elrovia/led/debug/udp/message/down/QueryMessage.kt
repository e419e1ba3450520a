/*
 * Sends a hex string supplied by the caller as raw bytes to one address. The heap buffer is
 * allocated at construction and filled by encode.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.udp.message.AbstractDownMessage

import io.netty.buffer.ByteBufAllocator

import java.net.InetSocketAddress

class QueryMessage(socketAddress: InetSocketAddress?, var hexStr: String) : AbstractDownMessage(socketAddress!!) {
    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    @Throws(Exception::class)
    override fun encode() {
        // decodeHex turns each pair of hex digits into one byte, so "0A0B" appends two bytes;
        // encode appends to buf and does not clear it.
        buf!!.writeBytes(HexUtil.decodeHex(hexStr))
    }
}
