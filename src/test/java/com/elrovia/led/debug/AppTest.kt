package com.elrovia.led.debug

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.udp.controller.UdpController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.LedCardStub
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration

/**
 * Runs MainActivity as the app joins it, against the LED-card stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var stub: LedCardStub
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    fun card2019() = stub.add(LedCardStub.Card("0a0b0c0d0e01", "Oct 24 2019", "127.0.0.2", "东门屏", 128, 32, 1, 0, 3, "127.0.0.1", "127.0.0.9"))

    fun card2021() = stub.add(LedCardStub.Card("0a0b0c0d0e02", "Nov 16 2021", "127.0.0.3", "西门屏", 64, 16, 2, 1, 5, "127.0.0.1", "127.0.0.8"))

    @Before
    fun startStub() {
        stub = LedCardStub()
        wifi("127.0.0.1")
    }

    /** Sets the host's Wi-Fi: the phone's address on a /8 network with .1 as gateway; null is off. */
    fun wifi(ip: String?) {
        val info = DhcpInfo()
        if (ip != null) {
            info.ipAddress = toInt(ip)
            info.gateway = toInt(ip.substringBeforeLast('.') + ".1")
            info.netmask = toInt("255.0.0.0")
        }
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifiManager).setDhcpInfo(info)
    }

    private fun toInt(ip: String) = InetAddress.getByName(ip).address.reversed().fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xff) }

    fun open(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(idleUntil { UdpController.udpServer.channel != null })
        settle()
        return activity
    }

    /** Lets the main looper run what the UDP threads post, until the condition holds (5 s at most). */
    fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Idles long enough for the frames of a tap and their replies to come and go. */
    fun settle() {
        repeat(8) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) = view<View>(id).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun sent() = activity.udpMessageList.filter { it.type == ResponseTypeEnum.SendMessage }.map { it.message }

    /** With the host's Wi-Fi off, tapping the search button toasts the Wi-Fi message and sends nothing. */
    fun assertNoWifiTapSendsNothing(button: Int) {
        wifi(null)
        activity.udpMessageList.clear()
        click(button)
        settle()
        assertEquals("请打开WiFi，连入电子屏所在局域网！", toast())
        assertEquals(emptyList<String>(), sent())
    }

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
        stub.close()
        // onDestroy closes the UDP channel; the next test binds port 1234 again once it is free.
        repeat(100) {
            try {
                DatagramSocket(1234).close()
                return
            } catch (e: Exception) {
                Thread.sleep(50)
            }
        }
    }
}
