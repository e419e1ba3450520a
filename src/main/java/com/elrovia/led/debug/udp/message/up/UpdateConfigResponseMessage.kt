/*
 * Decodes an update-config reply: the first 11 bytes are read as GBK text into result, which
 * receiveMessage shows after the 结果 label; any further bytes stay unread.
 */
package com.elrovia.led.debug.udp.message.up

import cn.hutool.core.util.HexUtil
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset
import java.util.Locale

/**
 * description: 更新配置的时候的响应
 */
class UpdateConfigResponseMessage(byteBuf: ByteBuf?) : AbstractUpMessage(byteBuf!!) {
    var result: String? = null
    override fun decode() {
        val v = ByteArray(11)
        buf.readBytes(v)
        result = String(v, Charset.forName("GBK"))

        receiveMessage = "结果：${
            result ?: HexUtil.encodeHexStr(v).uppercase(Locale.getDefault())
        }"
    }
}
