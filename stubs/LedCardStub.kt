/*
 * Stand-in for the LED control cards, a device that is not rebuilt here. It answers the app's UDP
 * frames on loopback only: it listens for the app's "broadcasts" on the led.broadcast address and
 * gives every card its own socket on its own loopback address, so replies come from the card's
 * address. Every reply is computed from the frames received and the state each card keeps; text
 * and speech are printed, one line each, and kept in Card.shown for tests to read.
 */
package stubs

import com.elrovia.led.debug.udp.constant.VersionConsts
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

private val GBK = Charset.forName("GBK")
private const val PORT = 8453

private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

private fun unhex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

class LedCardStub(broadcastHost: String = System.getProperty("led.broadcast", "127.0.0.1")) : AutoCloseable {
    val cards = CopyOnWriteArrayList<Card>()
    private val broadcastSocket = DatagramSocket(InetSocketAddress(broadcastHost, PORT))

    init {
        listen(broadcastSocket) { frame, sender -> cards.forEach { it.handle(frame, sender) } }
    }

    fun add(card: Card): Card {
        card.bind()
        cards.add(card)
        return card
    }

    override fun close() {
        broadcastSocket.close()
        cards.forEach { it.socket?.close() }
    }

    class Card(
        sn: String, val version: String, var ip: String, var name: String, var width: Int,
        var height: Int, var dotClock: Int, var lightMode: Int, var light: Int,
        var gateway: String, var serverIp: String,
    ) {
        val sn: ByteArray = unhex(sn)
        var writeOpen = false
        val shown = CopyOnWriteArrayList<String>()
        internal var socket: DatagramSocket? = null
        private val old = version in VersionConsts.oldVersion
        private val ad = version in VersionConsts.adVersion

        internal fun bind() {
            val s = DatagramSocket(InetSocketAddress(ip, PORT))
            socket = s
            listen(s) { frame, sender -> handle(frame, sender) }
        }

        /** The 159-byte settings block, laid out as the card reports it to a search. */
        fun block(): ByteArray {
            val b = ByteArray(159)
            sn.copyInto(b, 0)
            b[6] = (width / 8).toByte()
            b[8] = height.toByte()
            b[17] = dotClock.toByte()
            InetAddress.getByName(ip).address.copyInto(b, 22)
            b[93] = lightMode.toByte()
            b[94] = light.toByte()
            val nameBytes = name.toByteArray(GBK)
            b[122] = nameBytes.size.toByte()
            nameBytes.copyInto(b, 123)
            InetAddress.getByName(gateway).address.copyInto(b, 149)
            InetAddress.getByName(serverIp).address.copyInto(b, 155)
            return b
        }

        internal fun handle(frame: ByteArray, sender: SocketAddress) {
            val h = hex(frame)
            val mine = if (old) "" else "55AA"
            val snHex = hex(sn)
            when {
                h == "0707${mine}0123" -> reply(sender, "0206", block())
                h == "1313$mine" -> reply(sender, if (old) "000C" else "0012",
                    (if (old) ByteArray(0) else sn) + version.toByteArray(GBK).copyOf(11))
                h == "A1A1$mine$snHex" -> { writeOpen = true; reply(sender, "0008", "打开成功".toByteArray(GBK)) }
                h == "A2A2$mine$snHex" -> { writeOpen = false; reply(sender, "0008", "关闭成功".toByteArray(GBK)) }
                h.startsWith(if (old) "0808" else "060655AA") ->
                    settings(frame.copyOfRange(if (old) 2 else 4, frame.size), sender)
                h.startsWith("212155AA") -> text(frame.copyOfRange(4, frame.size), sender)
                h.startsWith("2222$mine") -> speech(frame.copyOfRange(if (old) 2 else 4, frame.size))
            }
        }

        private fun settings(block: ByteArray, sender: SocketAddress) {
            if (block.size < 159 || !block.copyOf(6).contentEquals(sn)) return
            if (!writeOpen) {
                reply(sender, "000B", "写flash失败".toByteArray(GBK))
                return
            }
            width = (block[6].toInt() and 0xff) * 8
            height = block[8].toInt() and 0xff
            dotClock = block[17].toInt()
            lightMode = block[93].toInt()
            light = block[94].toInt()
            name = String(block, 123, block[122].toInt(), GBK)
            gateway = InetAddress.getByAddress(block.copyOfRange(149, 153)).hostAddress!!
            serverIp = InetAddress.getByAddress(block.copyOfRange(155, 159)).hostAddress!!
            reply(sender, "000B", "写flash成功".toByteArray(GBK))
            val newIp = InetAddress.getByAddress(block.copyOfRange(22, 26))
            if (newIp.hostAddress != ip && newIp.isLoopbackAddress) {
                socket?.close()
                ip = newIp.hostAddress!!
                bind()
            }
        }

        private fun text(body: ByteArray, sender: SocketAddress) {
            val buf = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)
            // The typeface and its spare byte are there only when the lengths say so.
            val withTypeface = body.size >= 12 && 10 + buf.getShort(8) != body.size
            val index = buf.get().toInt()
            val typeface = if (withTypeface) buf.get().toInt().also { buf.get() } else null
            val color = buf.get().toInt()
            val effect = buf.get().toInt()
            val speed = buf.get().toInt()
            val stopTime = buf.getInt()
            val content = ByteArray(buf.getShort().toInt()).also { buf.get(it) }
            show("text index=$index colour=$color effect=$effect speed=$speed stop=$stopTime" +
                (typeface?.let { " typeface=$it" } ?: "") + " '${String(content, GBK)}'")
            val result = "OK".toByteArray(GBK) + index.toByte()
            if (ad) reply(sender, "0009", result + sn) else reply(sender, "0003", result)
        }

        private fun speech(body: ByteArray) {
            val data = ByteBuffer.wrap(body).short.toInt()
            if (body.size != 2 + data || body[2] != 0xFD.toByte()) return
            var check = 0
            for (i in 2 until body.size - 1) check = check xor body[i].toInt()
            if (check.toByte() != body.last()) return
            val length = ByteBuffer.wrap(body, 3, 2).short - 3
            show("say '${String(body, 7, length, GBK)}'")
        }

        private fun show(line: String) {
            println("LED card $ip ($name): $line")
            shown.add(line)
        }

        private fun reply(to: SocketAddress, begin: String, payload: ByteArray) {
            val data = unhex(begin) + payload
            socket?.send(DatagramPacket(data, data.size, to))
        }
    }
}

private fun listen(socket: DatagramSocket, onFrame: (ByteArray, SocketAddress) -> Unit) = thread(isDaemon = true) {
    val packet = DatagramPacket(ByteArray(2048), 2048)
    while (!socket.isClosed) {
        try {
            socket.receive(packet)
            onFrame(packet.data.copyOf(packet.length), packet.socketAddress)
        } catch (e: Exception) {
            if (!socket.isClosed) e.printStackTrace()
        }
    }
}
