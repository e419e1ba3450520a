/*
 * Builds a sound frame with a four-byte begin header. The init block builds data from a marker
 * byte, a big-endian length, two fixed bytes, at most 200 GBK content bytes and a check byte.
 * encode prefixes data with the header and its size.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.ByteUtil
import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.udp.message.AbstractDownMessage
import com.elrovia.led.debug.util.MyByteUtil

import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufAllocator

import java.net.InetSocketAddress
import java.nio.ByteOrder

class SendSound2021Message (socketAddress: InetSocketAddress?, val content: String) : AbstractDownMessage(socketAddress!!) {
    private var begin = "222255AA"
    private val contentArray = content.toByteArray(charset("GBK"))
    /**
     * Content longer than 200 bytes is counted as 200, the same limit the loop enforces.
     */
    private var contentLength: Short = if (contentArray.size.toShort() > 200) 200 else contentArray.size.toShort()
    /**
     * The length field is the content length plus 3, e.g. 10 bytes of text give 13.
     */
    private var dataLength = (contentLength + 3).toShort()
    private var data: ByteBuf

    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
        data = ByteBufAllocator.DEFAULT.heapBuffer()
        data.writeByte(0xFD)
        data.writeBytes(ByteUtil.shortToBytes(dataLength, ByteOrder.BIG_ENDIAN))
        data.writeByte(0x01)
        data.writeByte(0x01)
        var i = 0
        for (b in contentArray) {
            if (i > 199) break
            data.writeByte(b.toInt())
            i++
        }
        val dst = ByteArray(data.readableBytes())
        data.getBytes(0, dst)
        // The check byte is computed over the marker, length, fixed bytes and content. For 10
        // content bytes, data grows from 15 to 16 bytes.
        data.writeByte(MyByteUtil.xorCheckout(dst))
    }

    @Throws(Exception::class)
    override fun encode() {
        buf!!.writeBytes(HexUtil.decodeHex(begin));
        // The size prefix counts all of data, so 10 content bytes yield 16.
        buf!!.writeBytes(ByteUtil.shortToBytes(data.readableBytes().toShort(), ByteOrder.BIG_ENDIAN));
        buf!!.writeBytes(data);
        // Its bytes are in buf now, so the pooled data buffer goes back to the allocator.
        data.release()
    }
}
