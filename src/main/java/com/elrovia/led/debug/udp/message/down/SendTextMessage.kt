/*
 * Encodes a text display command from a SendText. encode writes, in this order, the begin header,
 * index, optional typeface bytes, colour, effect, speed, a four-byte stop time, a two-byte length
 * and the GBK content. The fields are copied from data when the message is constructed.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.ByteUtil
import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.entity.SendText
import com.elrovia.led.debug.udp.message.AbstractDownMessage

import io.netty.buffer.ByteBufAllocator

import java.net.InetSocketAddress
import java.nio.ByteOrder

class SendTextMessage(
    socketAddress: InetSocketAddress?,
    val data: SendText
) : AbstractDownMessage(socketAddress!!) {
    private var keep: Int = 0
    private var begin = "212155AA"
    private var index = data.index
    /**
     * Typeface is forced to 0 when useTypeface is off.
     */
    private var typeface = if (data.useTypeface) data.typeface else 0
    private var color = data.color
    private var effect = data.effect
    private var speed = data.speed
    private var stopTime = data.stopTime
    private var length = data.content.toByteArray(charset("GBK")).size.toShort()
    private var content = data.content.toByteArray(charset("GBK"))

    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    @Throws(Exception::class)
    override fun encode() {
        buf!!.writeBytes(HexUtil.decodeHex(begin));
        buf!!.writeByte(index);
        // The typeface byte and the zero keep byte are present only when useTypeface is set, so
        // the frame is otherwise two bytes shorter.
        if (data.useTypeface){
            buf!!.writeByte(typeface)
            buf!!.writeByte(keep)
        }
        buf!!.writeByte(color)
        buf!!.writeByte(effect);
        buf!!.writeByte(speed)
        buf!!.writeBytes(ByteUtil.intToBytes(stopTime, ByteOrder.LITTLE_ENDIAN))
        // Both multi-byte fields are little-endian, so content "Hi" gives length 2, written as 02
        // 00.
        buf!!.writeBytes(ByteUtil.shortToBytes(length, ByteOrder.LITTLE_ENDIAN))
        buf!!.writeBytes(content);
    }
}
