/*
 * Decodes a 2021 version reply, which differs from 2019 by a leading sn: SN_LENGTH bytes become
 * the hex sn, the next 11 bytes become GBK version text, and both are printed and joined into
 * receiveMessage as two labeled lines.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.constant.MessageConsts
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description: 查看版本 和2019不一样的地方是多了sn
 */
class QueryVersion2021ResponseMessage(byteBuf: ByteBuf?, val ip: String?) : AbstractUpMessage(byteBuf!!) {
    var sn: String? = null
    var version: String? = null
    override fun decode() {
        //读出sn
        val sn = ByteArray(MessageConsts.SN_LENGTH)
        buf.readBytes(sn)
        this.sn = HexUtil.encodeHexStr(sn)

        val v = ByteArray(11)
        buf.readBytes(v)
        version = String(v, Charset.forName("GBK"))

        println(this.sn)
        println(version)
        receiveMessage = "sn：" + (this.sn
            ?: HexUtil.encodeHexStr(sn).uppercase(Locale.getDefault())) + "\n" + "版本：" + (version
            ?: HexUtil.encodeHexStr(v).uppercase(Locale.getDefault()))
    }
}
