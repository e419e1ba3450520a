package com.elrovia.led.debug.udp.message.up

import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.nio.charset.Charset

/**
 * description: 打开或关闭写保护的响应
 */
class WriteResponseMessage(byteBuf: ByteBuf?) : AbstractUpMessage(byteBuf!!) {
    var result: String? = null

    /**
     * The rest of the frame is the GBK result text.
     */
    override fun decode() {
        val v = ByteArray(buf.readableBytes())
        buf.readBytes(v)
        result = String(v, Charset.forName("GBK"))
        receiveMessage = "结果：$result"
    }
}
