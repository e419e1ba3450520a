/*
 * Checks the UDP frame encoders and reply decoders against exact byte layouts. Outgoing messages
 * are encoded and compared as uppercase hex dumps. Replies are built over raw payload buffers with
 * no begin bytes, then decoded into fields. The card's 159-byte settings block is the shared
 * fixture, both for the search reply and as the base that the settings messages patch.
 */
package com.elrovia.led.debug

import com.elrovia.led.debug.entity.SendText
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.udp.constant.BeginEnum
import com.elrovia.led.debug.udp.constant.VersionConsts
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import com.elrovia.led.debug.udp.message.down.SendSound2019Message
import com.elrovia.led.debug.udp.message.down.SendSound2021Message
import com.elrovia.led.debug.udp.message.down.SendTextMessage
import com.elrovia.led.debug.udp.message.down.UpdateConfig2019Message
import com.elrovia.led.debug.udp.message.down.UpdateConfig2021Message
import com.elrovia.led.debug.udp.message.down.WriteClose2019Message
import com.elrovia.led.debug.udp.message.down.WriteClose2021Message
import com.elrovia.led.debug.udp.message.down.WriteOpen2019Message
import com.elrovia.led.debug.udp.message.down.WriteOpen2021Message
import com.elrovia.led.debug.udp.message.up.QueryResponseMessage
import com.elrovia.led.debug.udp.message.up.QueryVersion2019ResponseMessage
import com.elrovia.led.debug.udp.message.up.QueryVersion2021ResponseMessage
import com.elrovia.led.debug.udp.message.up.SendTextHasSnMessage
import com.elrovia.led.debug.udp.message.up.SendTextNoSnMessage
import com.elrovia.led.debug.udp.message.up.UpMessageFactory
import com.elrovia.led.debug.udp.message.up.UpdateConfigResponseMessage
import com.elrovia.led.debug.udp.message.up.WriteResponseMessage
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.LedCardStub
import java.net.InetSocketAddress

/** The frames' rules, as the app encodes and decodes them. */
class UdpMessageTest {
    private val to = InetSocketAddress("127.0.0.2", 8453)
    /**
     * Width 128 is stored in the block as 128/8 = 16, and the decoder reports it back as "128".
     * The version "Oct 24 2019" makes this an old-generation card.
     */
    private val card = LedCardStub.Card("0a0b0c0d0e01", "Oct 24 2019", "127.0.0.2", "东门屏", 128, 32, 1, 0, 3, "127.0.0.1", "127.0.0.9")

    /**
     * Encoding must run before buf is read. Each message is passed here once, so encode is never
     * repeated on the same buffer.
     */
    private fun hex(message: AbstractDownMessage): String {
        message.encode()
        return ByteBufUtil.hexDump(message.buf).uppercase()
    }

    private fun gbk(text: String) = text.toByteArray(charset("GBK"))

    @Test
    fun decodesSearchAndVersionReplies() {
        val reply = QueryResponseMessage(Unpooled.wrappedBuffer(card.block()), "127.0.0.2")
        reply.decode()
        // Every decoded field is compared as a string. The dot clock byte 1 comes back as dp "1".
        assertEquals(listOf("0a0b0c0d0e01", "128", "32", "1", "127.0.0.2", "0", "3", "东门屏", "127.0.0.1", "127.0.0.9"),
            with(reply) { listOf(sn, width, height, dp, ip, lightMode, light, name, gateway, serverIp) })
        // The decoder keeps the whole 159-byte block, not only the parsed fields.
        assertEquals(159, reply.originData.size)

        val v2019 = QueryVersion2019ResponseMessage(Unpooled.wrappedBuffer(gbk("Oct 24 2019")), "127.0.0.2")
        v2019.decode()
        assertEquals("Oct 24 2019", v2019.version)
        // The 2021 reply puts the six raw serial bytes ahead of the version text, while the 2019
        // reply is the text alone.
        val v2021 = QueryVersion2021ResponseMessage(Unpooled.wrappedBuffer(card.sn + gbk("Nov 16 2021")), "127.0.0.3")
        v2021.decode()
        assertEquals(listOf("0a0b0c0d0e01", "Nov 16 2021"), listOf(v2021.sn, v2021.version))
    }

    @Test
    fun factoryPicksTheReplyByItsBegin() {
        val kinds = mapOf(
            BeginEnum.QUERY_RESPONSE to QueryResponseMessage::class, BeginEnum.WRITE_RESPONSE to WriteResponseMessage::class,
            BeginEnum.UPDATE_CONFIG_RESPONSE to UpdateConfigResponseMessage::class,
            BeginEnum.Version_2019_RESPONSE to QueryVersion2019ResponseMessage::class,
            BeginEnum.Version_2021_RESPONSE to QueryVersion2021ResponseMessage::class,
            BeginEnum.SEND_TEXT_NO_SN_RESPONSE to SendTextNoSnMessage::class,
            BeginEnum.SEND_TEXT_HAS_SN_RESPONSE to SendTextHasSnMessage::class,
        )
        for ((begin, kind) in kinds) {
            // An empty buffer is enough here, because only the begin value selects the class and
            // nothing is decoded.
            assertEquals(kind, UpMessageFactory.build(begin.value, Unpooled.buffer(), to)!!::class)
        }
        // A begin that is not one of the reply kinds gives null rather than throwing.
        assertNull(UpMessageFactory.build(0x0707, Unpooled.buffer(), to))

        // The raw value 0x08 selects the write reply. Decoding then reads the remaining payload as
        // GBK text.
        val write = UpMessageFactory.build(0x08, Unpooled.wrappedBuffer(gbk("打开成功")), to) as WriteResponseMessage
        write.decode()
        assertEquals("打开成功", write.result)
    }

    @Test
    fun versionsTellGenerationAndAdScreens() {
        assertTrue(VersionConsts.isOldVersion("Oct 24 2019"))
        assertFalse(VersionConsts.isOldVersion("Jan 25 2021"))
        // A null version counts as neither old nor ad, and does not throw.
        assertFalse(VersionConsts.isOldVersion(null))
        assertTrue(VersionConsts.isAdVersion("Jul 26 2021"))
        assertFalse(VersionConsts.isAdVersion("Oct 24 2019"))
        assertFalse(VersionConsts.isAdVersion(null))
    }

    @Test
    fun settingsPatchTheBlockBehindTheirOwnBegin() {
        val name = "一二三四五六七八九十壹" // 22 GBK bytes: capped at 20
        fun led() = UdpLed("127.0.0.2", "127.0.0.4", "0a0b0c0d0e01", name, "96", "48", "127.0.0.5", "127.0.0.6",
            false, card.block(), "Oct 24 2019", "2", "1", "7")
        // The 2019 and 2021 messages differ only in their begin, 0808 versus 060655AA. Both must
        // carry the same 159-byte body.
        for ((message, begin) in listOf(UpdateConfig2019Message(to, led()) to "0808", UpdateConfig2021Message(to, led()) to "060655AA")) {
            val frame = hex(message)
            assertTrue(frame.startsWith(begin))
            // Each hex pair becomes an unsigned byte value from 0 to 255.
            val b = frame.removePrefix(begin).chunked(2).map { it.toInt(16) }
            assertEquals(159, b.size)
            // Width 96 is stored as 96/8 = 12. Byte 122 holds the name length after the cap, 20
            // rather than 22.
            assertEquals(listOf(12, 48, 2, 1, 7, 20), listOf(b[6], b[8], b[17], b[93], b[94], b[122]))
            assertEquals(listOf(127, 0, 0, 4, 127, 0, 0, 5, 127, 0, 0, 6), b.subList(22, 26) + b.subList(149, 153) + b.subList(155, 159))
            // copyOf(20) drops the last two bytes. Masking with 0xff makes them unsigned so they
            // compare with b.
            assertEquals(gbk(name).copyOf(20).map { it.toInt() and 0xff }, b.subList(123, 143))
        }
    }

    @Test
    fun writeOpenAndCloseCarryBeginAndSn() {
        // The serial is set after construction, so it has to be in place before hex triggers
        // encode.
        val frames = listOf(WriteOpen2019Message(to).apply { sn = "0a0b0c0d0e01" }, WriteOpen2021Message(to).apply { sn = "0a0b0c0d0e01" },
            WriteClose2019Message(to).apply { sn = "0a0b0c0d0e01" }, WriteClose2021Message(to).apply { sn = "0a0b0c0d0e01" })
        // Each frame is its begin (the 2021 ones add 55AA), then the six serial bytes.
        assertEquals(listOf("A1A1", "A1A155AA", "A2A2", "A2A255AA").map { it + "0A0B0C0D0E01" }, frames.map { hex(it) })
    }

    @Test
    fun textFrameLayoutWithAndWithoutTypeface() {
        val text = SendText("127.0.0.2", 2, 3, 4, 1, 5, 300, "你好", true)
        // The layout is index 02, then typeface 03 with a spare 00, then colour, effect and speed,
        // then stop time 300 as four little-endian bytes (2C010000), then the text length 4 as two
        // little-endian bytes, then the text's four GBK bytes.
        assertEquals("212155AA" + "02" + "0300" + "040105" + "2C010000" + "0400" + "C4E3BAC3", hex(SendTextMessage(to, text)))
        // Without a typeface, only the typeface and spare byte are dropped. The begin stays
        // 212155AA.
        assertEquals("212155AA" + "02" + "040105" + "2C010000" + "0400" + "C4E3BAC3", hex(SendTextMessage(to, text.copy(useTypeface = false))))
    }

    @Test
    fun speechFrameLengthsCapAndChecksum() {
        // The checksum is the XOR of every byte from FD through the last text byte. Traced,
        // FD^00^06^01^01^61^62^63 = 9B.
        val check = (0xFD xor 0x00 xor 0x06 xor 0x01 xor 0x01 xor 0x61 xor 0x62 xor 0x63).toString(16).uppercase()
        // The outer length 0009 counts FD, the two inner length bytes, and the six bytes the inner
        // length 0006 covers: 01 01, three text bytes and the checksum.
        assertEquals("2222" + "0009" + "FD0006" + "0101" + "616263" + check, hex(SendSound2019Message(to, "abc")))
        assertEquals("222255AA" + "0009" + "FD0006" + "0101" + "616263" + check, hex(SendSound2021Message(to, "abc")))
        val long = hex(SendSound2019Message(to, "a".repeat(250)))
        // 250 characters are cut to 200 bytes. The inner length is 200 + 3 = 203 (00CB), and the
        // outer length is 203 + 3 = 206 (00CE).
        assertEquals("2222" + "00CE" + "FD00CB", long.take(14))
        // The whole frame is the begin, the two-byte outer length and the 206 bytes that follow,
        // 210 bytes in all.
        assertEquals(2 + 2 + 206, long.length / 2)
    }
}
