/*
 * Decodes a text-send reply without an sn: two bytes of GBK result text followed by one signed
 * byte as the partition number, shown as two labeled lines in receiveMessage.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description: 无sn的文字响应
 */
class SendTextNoSnMessage(byteBuf: ByteBuf?, val ip: String?) : AbstractUpMessage(byteBuf!!) {

    var result: String? = null

    var location: String? = null
    override fun decode() {
        val v = ByteArray(2)
        buf.readBytes(v)
        result = String(v, Charset.forName("GBK"))

        location = buf.readByte().toString()
        receiveMessage = "结果：${
            result ?: HexUtil.encodeHexStr(v).uppercase(Locale.getDefault())
        }\n分区号：${location}"
    }
}
