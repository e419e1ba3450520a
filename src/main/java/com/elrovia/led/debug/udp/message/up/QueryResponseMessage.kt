/*
 * Decodes a query response. It first copies all readable bytes as uppercase hex into
 * receiveMessage, then reads fields at fixed offsets in order: sn, width, height, dp, ip, light
 * mode and level, a length-prefixed GBK name, gateway and server ip. Every read and skip advances
 * one shared reader index, so changing any offset shifts all later fields.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.constant.MessageConsts
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description: 查看名称响应
 */
class QueryResponseMessage(byteBuf: ByteBuf?, val sourceIp: String?) : AbstractUpMessage(byteBuf!!) {

    lateinit var originData: ByteArray

    var sn: String? = null
    var width: String? = null
    var height: String? = null
    var dp: String? = null
    var ip: String? = null
    var lightMode: String? = null //调光模式
    var light: String? = null
    var name: String? = null
    var nameSize: Int? = null
    var gateway: String? = null
    var serverIp: String? = null

    override fun decode() {
        //下面这段代码直接将其他响应hex读出来
        originData = ByteArray(buf.readableBytes())
        // getBytes leaves the reader index unchanged, so the field reads below still start at the
        // first byte.
        buf.getBytes(buf.readerIndex(), originData)
        val hex = HexUtil.encodeHexStr(originData).uppercase(Locale.getDefault())
        receiveMessage = hex

        //读出sn
        val sn = ByteArray(MessageConsts.SN_LENGTH)
        buf.readBytes(sn)
        this.sn = HexUtil.encodeHexStr(sn)

        // The raw byte counts units of eight, e.g. 16 gives "128".
        width = (buf.readUnsignedByte() * 8).toString()
        buf.skipBytes(1)
        height = buf.readUnsignedByte().toString()


        buf.skipBytes(8)
        dp = buf.readUnsignedByte().toString()

        buf.skipBytes(4)
        ip = buildIp(buf)


        buf.skipBytes(67)
        lightMode = buf.readUnsignedByte().toString()
        light = buf.readUnsignedByte().toString()

        buf.skipBytes(27)
        nameSize = buf.readUnsignedByte().toInt()
        val nameByte = ByteArray(nameSize!!)
        buf.readBytes(nameByte)
        name = String(nameByte, Charset.forName("GBK"))

        // The name sits in a 26-byte slot, so the unused tail is skipped; a nameSize of 10 skips
        // 16 bytes before gateway.
        buf.skipBytes(26 - nameSize!!)
        gateway = buildIp(buf)

        buf.skipBytes(2)
        serverIp = buildIp(buf)

    }

    private fun buildIp(buf: ByteBuf): String? {
        var ip: String? = null
        for (i in 0 until 4) {
            if (i == 0) {
                ip = "${buf.readUnsignedByte()}."
            } else if (i == 3) {
                ip += buf.readUnsignedByte()
            } else {
                ip += "${buf.readUnsignedByte()}."
            }
        }
        return ip
    }
}
