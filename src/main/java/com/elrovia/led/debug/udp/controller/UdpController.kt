package com.elrovia.led.debug.udp.controller

import android.os.Handler

import com.elrovia.led.debug.entity.SendText
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.udp.UdpServer
import com.elrovia.led.debug.udp.constant.VersionConsts
import com.elrovia.led.debug.udp.message.down.QueryMessage
import com.elrovia.led.debug.udp.message.down.QueryVersionMessage
import com.elrovia.led.debug.udp.message.down.SendSound2019Message
import com.elrovia.led.debug.udp.message.down.SendSound2021Message
import com.elrovia.led.debug.udp.message.down.SendTextMessage
import com.elrovia.led.debug.udp.message.down.UpdateConfig2019Message
import com.elrovia.led.debug.udp.message.down.UpdateConfig2021Message
import com.elrovia.led.debug.udp.message.down.WriteClose2019Message
import com.elrovia.led.debug.udp.message.down.WriteClose2021Message
import com.elrovia.led.debug.udp.message.down.WriteOpen2019Message
import com.elrovia.led.debug.udp.message.down.WriteOpen2021Message

import java.net.InetSocketAddress

import kotlin.concurrent.thread

object UdpController {
    /**
     * Single server shared by every method here; startUdp and closeUdp act on this same instance.
     */
    val udpServer = UdpServer()

    fun startUdp(handler: Handler) {
        udpServer.startUdpServer(handler)
    }
    
    fun closeUdp() {
        udpServer.close()
    }

    /**
     * Returns the fixed text at once while a background thread does the sending, so the text says
     * nothing about whether any datagram went out. Traced timing: first query at 0 ms, second at
     * 50 ms, then a 50 + 20 ms pause, version queries at 120 and 170 ms, and the thread ends near
     * 220 ms.
     */
    fun query(): String {
        thread {
            val searchCommand = arrayListOf("070755AA0123", "07070123")
            // 查询报文发送到广播地址
            val inetSocketAddress = InetSocketAddress(System.getProperty("led.broadcast", "255.255.255.255"), 8453)
            searchCommand.forEach {
                val queryMessage = QueryMessage(inetSocketAddress, it)
                udpServer.writeAndFlush(queryMessage)
                Thread.sleep(50)
            }

            Thread.sleep(20)
            val queryVersionCommand = arrayListOf("1313", "131355AA")
            queryVersionCommand.forEach {
                val queryVersionMessage = QueryVersionMessage(inetSocketAddress, it)
                udpServer.writeAndFlush(queryVersionMessage)
                Thread.sleep(50)
            }
        }
        return "发送查询消息成功！"
    }

    @Throws(InterruptedException::class)
    fun config(oldIp: String, ledData: UdpLed) {
        // Both fields are needed for the version choice and the config payload; if either is null,
        // nothing is sent and the caller gets no signal.
        if (ledData.originData == null || ledData.version == null) {
            return
        }
        val inetSocketAddress = InetSocketAddress(System.getProperty("led.broadcast", "255.255.255.255"), 8453)
        // Open, update and close are written in this order with 50 ms sleeps between them on the
        // calling thread, so the call blocks for about 100 ms.
        if (VersionConsts.isOldVersion(ledData.version)) {
            val writeOpen = WriteOpen2019Message(inetSocketAddress)
            // Only the open and close frames get sn set here; the update frame is built from the
            // whole ledData.
            writeOpen.sn = ledData.sn
            udpServer.writeAndFlush(writeOpen)
            Thread.sleep(50)

            udpServer.writeAndFlush(UpdateConfig2019Message(inetSocketAddress, ledData))
            Thread.sleep(50)

            val writeClose = WriteClose2019Message(inetSocketAddress)
            writeClose.sn = ledData.sn
            udpServer.writeAndFlush(writeClose)
        } else {
            val writeOpen = WriteOpen2021Message(inetSocketAddress)
            writeOpen.sn = ledData.sn
            udpServer.writeAndFlush(writeOpen)
            Thread.sleep(50)

            udpServer.writeAndFlush(UpdateConfig2021Message(inetSocketAddress, ledData))
            Thread.sleep(50)

            val writeClose = WriteClose2021Message(inetSocketAddress)
            writeClose.sn = ledData.sn
            udpServer.writeAndFlush(writeClose)
        }
    }

    fun sendText(ledData: UdpLed, sendText: SendText) {
        // Sent to the LED's own ip rather than broadcast; the 50 ms sleep after the write blocks
        // the caller.
        val sendTextMessage = SendTextMessage(InetSocketAddress(ledData.ip, 8453), sendText)
        udpServer.writeAndFlush(sendTextMessage)
        Thread.sleep(50)
    }

    fun sendSound(ledData: UdpLed, content: String?) {
        val inetSocketAddress = InetSocketAddress(ledData.ip, 8453)
        if (VersionConsts.isOldVersion(ledData.version)) {
            // A null content is sent as an empty string, and the version picks the 2019 or 2021
            // message class.
            val message = SendSound2019Message(inetSocketAddress, content ?: "")
            udpServer.writeAndFlush(message)
            Thread.sleep(50)
        } else {
            val message = SendSound2021Message(inetSocketAddress, content ?: "")
            udpServer.writeAndFlush(message)
            Thread.sleep(50)
        }
    }
}
