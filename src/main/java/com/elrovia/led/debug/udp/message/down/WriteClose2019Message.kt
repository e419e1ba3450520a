/*
 * Writes a close command for one address: the begin header, followed by the bytes decoded from the
 * hex string sn.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.udp.message.AbstractDownMessage

import io.netty.buffer.ByteBufAllocator

import java.net.InetSocketAddress

class WriteClose2019Message(socketAddress: InetSocketAddress?) : AbstractDownMessage(socketAddress!!) {

    var sn: String? = null
    var begin = "A2A2"

    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    @Throws(Exception::class)
    override fun encode() {
        //起始位
        buf!!.writeBytes(HexUtil.decodeHex(begin));
        // sn starts out null and is assigned by the caller before encode; each pair of its hex
        // digits becomes one byte after the header.
        buf!!.writeBytes(HexUtil.decodeHex(sn));
    }
}
