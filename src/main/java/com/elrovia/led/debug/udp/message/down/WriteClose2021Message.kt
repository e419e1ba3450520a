/*
 * Builds the 2021 soft-shutdown command in a heap buffer; encode writes the fixed begin bytes and
 * then the hex-decoded sn, so sn needs to be set before encode runs.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import io.netty.buffer.ByteBufAllocator
import java.net.InetSocketAddress

/**
 * description: 2021版 软关机 没有参数的 都放置于down包中
 */
class WriteClose2021Message(socketAddress: InetSocketAddress?) : AbstractDownMessage(socketAddress!!) {
    var begin = "A2A255AA"

    var sn: String? = null

    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    override fun encode() {
        buf!!.writeBytes(HexUtil.decodeHex(begin))
        buf!!.writeBytes(HexUtil.decodeHex(sn))
    }
}
