package com.elrovia.led.debug

import androidx.viewpager.widget.ViewPager
import com.elrovia.led.debug.udp.controller.UdpController
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress

class MainActivityTest : AppTest() {

    @Test
    fun opensBothTabsBindsUdpAndSearches() {
        open()
        val tabs = view<SlidingTabLayout>(R.id.view_pager_tab)
        assertEquals(2, tabs.tabCount)
        assertEquals("电子屏配置", tabs.getTitleView(0).text)
        assertEquals("局域网调试", tabs.getTitleView(1).text)
        assertEquals(1234, (UdpController.udpServer.channel!!.localAddress() as InetSocketAddress).port)
        (tabs.getTitleView(1).parent as android.view.View).performClick()
        assertEquals(1, view<ViewPager>(R.id.view_page).currentItem)
        assertTrue(idleUntil { activity.udpMessageList.count { it.message == "07 07 55 AA 01 23" } == 2 })
    }
}
