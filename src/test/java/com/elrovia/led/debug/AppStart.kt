package com.elrovia.led.debug

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Test

/**
 * The app's start in its host (README), not a test: surefire's default run leaves it out. Starts
 * the LED-card stand-in with two cards, opens MainActivity on this machine's loopback Wi-Fi, idles
 * a few seconds and prints what the screen shows.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        card2019()
        card2021()
        open()
        idleUntil { false }
        val tabs = view<SlidingTabLayout>(R.id.view_pager_tab)
        println("== tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTitleView(it).text })
        println("== phone: IP ${view<TextView>(R.id.tv_f_l_c_mobileIP).text}, gateway ${view<TextView>(R.id.tv_f_l_c_mobileGateway).text}")
        val list = view<RecyclerView>(R.id.rv_f_l_c_udp_ledlist)
        for (i in 0 until list.childCount) {
            val texts = ((list.getChildAt(i) as ViewGroup).getChildAt(0) as ViewGroup)
            println("== screen: " + (1 until texts.childCount).joinToString(", ") { (texts.getChildAt(it) as TextView).text })
        }
        activity.udpMessageList.forEach {
            println("== log: [${it.time} ${if (it.type.value == 0) "->" else "<-"} ${it.senderIp}] ${it.message}")
        }
    }
}
