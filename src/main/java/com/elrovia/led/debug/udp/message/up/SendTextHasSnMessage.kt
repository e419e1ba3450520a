/*
 * Decodes a text-send reply carrying an sn: two bytes of GBK result text, one byte as the
 * partition number in location, then SN_LENGTH bytes as hex sn; receiveMessage lists result,
 * partition and sn on three lines.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.constant.MessageConsts
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description: 带sn的文字响应
 */
class SendTextHasSnMessage(byteBuf: ByteBuf?, val ip: String?) : AbstractUpMessage(byteBuf!!) {
    var result: String? = null
    var location: String? = null
    var sn: String? = null

    override fun decode() {
        val v = ByteArray(2)
        buf.readBytes(v)
        result = String(v, Charset.forName("GBK"))

        // readByte is signed, so a byte above 127 shows as negative, e.g. 0xC8 gives "-56".
        location = buf.readByte().toString()

        //读出sn
        val snByte = ByteArray(MessageConsts.SN_LENGTH)
        buf.readBytes(snByte)
        this.sn = HexUtil.encodeHexStr(snByte)
        receiveMessage = "结果：${
            result ?: HexUtil.encodeHexStr(v).uppercase(Locale.getDefault())
        }\n分区号：${location}\nsn：${this.sn ?: HexUtil.encodeHexStr(snByte).uppercase(Locale.getDefault())}"
    }
}
