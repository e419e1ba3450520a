/*
 * Builds the 2021 switch command in a heap buffer; its begin header is four bytes where the 2019
 * one is two, and encode appends the hex-decoded sn after it, so sn is set first.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import io.netty.buffer.ByteBufAllocator
import java.net.InetSocketAddress

/**
 * description: 2021版 开关
 */
class WriteOpen2021Message(socketAddress: InetSocketAddress?) : AbstractDownMessage(socketAddress!!) {
    var begin = "A1A155AA"
    var sn: String? = null


    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    override fun encode() {
        buf!!.writeBytes(HexUtil.decodeHex(begin))
        buf!!.writeBytes(HexUtil.decodeHex(sn))
    }
}
