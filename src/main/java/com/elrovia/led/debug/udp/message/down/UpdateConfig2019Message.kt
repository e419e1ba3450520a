/*
 * Patches the network, name, size and brightness fields into the device's originData bytes, then
 * sends them after a two-byte begin header. encode writes into the same array that data.originData
 * refers to, because the property assignment copies only the reference.
 */
package com.elrovia.led.debug.udp.message.down

import cn.hutool.core.util.HexUtil

import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.udp.message.AbstractDownMessage

import io.netty.buffer.ByteBufAllocator

import java.net.InetAddress
import java.net.InetSocketAddress

class UpdateConfig2019Message(
    socketAddress: InetSocketAddress?,
    val data: UdpLed
) : AbstractDownMessage(socketAddress!!)  {
    private var begin = "0808"
    private var originData:ByteArray = data.originData
    private var ip = data.ip
    private var gateway = data.gateway
    private var serverIp = data.serverIp
    private var name = data.name
    /**
     * Width is stored divided by 8, so 64 becomes 8. toByte later keeps only the low 8 bits.
     */
    private var width = data.width.toInt()/8
    private var height = data.height.toInt()

    private var dp = data.dp.toInt()
    private var lightMode = data.lightMode.toInt()
    private var light = data.light.toInt()

    init {
        buf = ByteBufAllocator.DEFAULT.heapBuffer()
    }

    @Throws(Exception::class)
    override fun encode() {
        // getByName turns a dotted IPv4 string into 4 bytes, of which only the first four are
        // copied. A name that cannot be resolved throws.
        var ips = InetAddress.getByName(ip).address
        for (i in 0..3) {
            originData[22+i]=ips[i]
        }
        ips = InetAddress.getByName(gateway).address
        for (i in 0..3) {
            originData[149+i]=ips[i]
        }
        ips = InetAddress.getByName(serverIp).address
        for (i in 0..3){
            originData[155+i]=ips[i]
        }
        val nameByte = name.toByteArray(charset("GBK"))
        for (i in nameByte.indices){
            if (i>19) break
            originData[123+i]=nameByte[i]
        }
        // This byte mirrors the copy loop: a 4-byte name gives 4, and any name of 20 bytes or more
        // gives 20.
        originData[122] = if (nameByte.size>=20) "20".toByte() else nameByte.size.toString().toByte()
        originData[6]=width.toByte()
        originData[8]=height.toByte()
        originData[17]=dp.toByte()
        originData[93]=lightMode.toByte()
        originData[94]=light.toByte()

        buf!!.writeBytes(HexUtil.decodeHex(begin));
        buf!!.writeBytes(originData)
    }
}
