/*
 * Turns each received datagram into an up-message through UpMessageFactory and passes it down the
 * Netty pipeline. It also posts a ReceiveMessage note to the Android handler with the time, the
 * sender host and the spaced uppercase hex of the whole packet. Packets the factory rejects are
 * dropped silently, with no note sent.
 */
package com.elrovia.led.debug.udp.codec

import android.os.Handler
import android.os.Message

import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.UdpMessage
import com.elrovia.led.debug.udp.message.up.UpMessageFactory
import com.elrovia.led.debug.util.MyDateUtil

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.socket.DatagramPacket
import io.netty.handler.codec.MessageToMessageDecoder

import java.util.Date
import java.util.Locale

/**
 * UDP 解码器
 *
 * 解码 DatagramPacket 成 UpXXMessage 消息
 */
class UdpDecoder(val handler: Handler) :
    MessageToMessageDecoder<DatagramPacket>() {
    override fun decode(
        context: ChannelHandlerContext?,
        packet: DatagramPacket,
        list: MutableList<Any>
    ) {
        val buf = packet.content()
        // 长度为 6 的数据包没有开始位
        val len=buf.readableBytes()
        // The bytes are copied with getBytes, which leaves the reader index alone, so the hex
        // shown still includes the start field that is read next.
        val bytes = ByteArray(buf.readableBytes())
        buf.getBytes(buf.readerIndex(), bytes)
        val begin = if(len!=6) buf.readUnsignedShort() else 0
        // A null result means no message type matched; then nothing reaches the pipeline and no UI
        // note is sent.
        val upMessage = UpMessageFactory.build(begin, buf, packet.sender())
        if (upMessage !== null) {
            upMessage.decode()
            list.add(upMessage)

            // 通过 handler 通知前端，有一条消息被接收
            val message = Message()
            message.what = ResponseTypeEnum.ReceiveMessage.value
            val time = MyDateUtil.formatTime(Date(), "mm:ss:SSS")
            val host = packet.sender().hostString
            val hex = HexUtil.encodeHexStr(bytes).uppercase(Locale.getDefault())
            message.obj = UdpMessage(time, host, formatHexStr(hex), ResponseTypeEnum.ReceiveMessage)
            handler.sendMessage(message)
        }
    }

    /**
     * Inserts a space before every byte pair after the first; for example, 0A1B becomes 0A 1B.
     */
    private fun formatHexStr(hexStr: String): String {
        var out:String
        var nLen=hexStr.length
        try{
        var s=if(nLen%2==0) "" else " "
        for(i in 0..<nLen){
            out=if(i%2==nLen%2 && s!="" && s!=" ") " "+hexStr[i] else hexStr[i].toString()
            s+=out
        }
            return s
        }catch (ex:Exception){
            return hexStr
        }
    }
}
