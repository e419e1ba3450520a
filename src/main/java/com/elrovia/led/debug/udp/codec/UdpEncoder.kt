/*
 * Encodes each outgoing down-message into its own buffer and wraps it in a datagram addressed to
 * the message's socket address. It also posts a SendMessage note with the time, the target host
 * and the spaced hex to the Android handler. A message without an address produces no datagram and
 * no note.
 */
package com.elrovia.led.debug.udp.codec

import android.os.Handler
import android.os.Message

import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.UdpMessage
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import com.elrovia.led.debug.util.MyDateUtil

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.socket.DatagramPacket
import io.netty.handler.codec.MessageToMessageEncoder

import java.util.Date
import java.util.Locale

/**
 * ## UDP编码器
 *
 * [handler] 编码数据包给前端显示下发信息
 */
class UdpEncoder(val handler: Handler) :
    MessageToMessageEncoder<AbstractDownMessage>() {
    override fun encode(
        context: ChannelHandlerContext?,
        message: AbstractDownMessage,
        list: MutableList<Any>
    ) {
        message.encode()
        // encode() must have filled buf, otherwise this throws.
        val buf = message.buf!!
        // The bytes are snapshotted here, so the display copy does not depend on the buffer handed
        // on to Netty.
        val bytes = ByteArray(buf.readableBytes())
        buf.getBytes(buf.readerIndex(), bytes)
        if (message.socketAddress != null) {
            list.add(DatagramPacket(message.buf, message.socketAddress))

            val sendMessage = Message()
            sendMessage.what = ResponseTypeEnum.SendMessage.value
            val time = MyDateUtil.formatTime(Date(), "mm:ss.SSS")
            val host = message.socketAddress.hostString
            val hex = HexUtil.encodeHexStr(bytes).uppercase(Locale.getDefault())
            sendMessage.obj = UdpMessage(time, host, formatHexStr(hex), ResponseTypeEnum.SendMessage)
            handler.sendMessage(sendMessage)
        }
    }

    /**
     * Uses the same spacing as the decoder, so 0A1B becomes 0A 1B; on any exception the unspaced
     * string is returned.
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
