package com.elrovia.led.debug.util

import android.content.Context
import android.net.wifi.WifiManager
import com.elrovia.led.debug.MyApplication

/**
 * The phone's Wi-Fi network, read from the system's DhcpInfo. Addresses in it are ints with the
 * first octet in the lowest byte.
 */
object WiFiUtil {
    private val dhcpInfo
        get() = (MyApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo

    /** The broadcast address of the Wi-Fi network, null when not connected. */
    val broadcast: String?
        get() {
            val info = dhcpInfo ?: return null
            if (info.ipAddress == 0) return null
            return toIp((info.ipAddress and info.netmask) or info.netmask.inv())
        }

    /** "0.0.0.0" when not connected. */
    fun getWifiAddress(): String = toIp(dhcpInfo?.ipAddress ?: 0)

    fun getWifiGateway(): String = toIp(dhcpInfo?.gateway ?: 0)

    private fun toIp(address: Int): String =
        (0..3).joinToString(".") { ((address shr (it * 8)) and 0xff).toString() }
}
