/*
 * Decodes a 2019 version reply: the first 11 bytes are read as GBK text into version, and
 * receiveMessage shows it after the 版本 label, with the sender ip passed in separately.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description:  2019版查看版本 这里比较特殊 ip传过来了
 */
class QueryVersion2019ResponseMessage(byteBuf: ByteBuf?, val ip: String?) : AbstractUpMessage(byteBuf!!) {
    var version: String? = null
    override fun decode() {
        val v = ByteArray(11)
        buf.readBytes(v)
        version = String(v, Charset.forName("GBK"))
        receiveMessage = "版本：" + (version ?: HexUtil.encodeHexStr(v).uppercase(Locale.getDefault()))
    }
}
