/*
 * Builds the 2019 switch command in a heap buffer; encode appends the two fixed begin bytes and
 * then the hex-decoded sn, so sn needs to be set before encode runs.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import io.netty.buffer.ByteBufAllocator
import java.net.InetSocketAddress

/**
 * description: 2019版 开关
 */
class WriteOpen2019Message(socketAddress: InetSocketAddress?) : AbstractDownMessage(socketAddress!!) {
    var begin = "A1A1"
    var sn: String? = null


    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    override fun encode() {
        buf!!.writeBytes(HexUtil.decodeHex(begin))
        buf!!.writeBytes(HexUtil.decodeHex(sn))
    }
}
