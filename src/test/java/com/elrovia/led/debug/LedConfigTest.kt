package com.elrovia.led.debug

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LedConfigTest : AppTest() {

    /** The config tab's screen cards, each as its texts: ip, sn, name, version, dot clock, width, height, gateway, server IP. */
    private fun cards(): List<List<String>> {
        val list = view<RecyclerView>(R.id.rv_f_l_c_udp_ledlist)
        // Child 0 of each row's inner group is left out; the listed texts start at index 1.
        return (0 until list.childCount).map { i ->
            val texts = (list.getChildAt(i) as ViewGroup).getChildAt(0) as ViewGroup
            (1 until texts.childCount).map { (texts.getChildAt(it) as TextView).text.toString() }
        }.sortedBy { it[0] }
    }

    private fun tapCard(sn: String): View {
        settle() // every reply to a search refills the list and clears the form
        val list = view<RecyclerView>(R.id.rv_f_l_c_udp_ledlist)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_u_l_l_i_sn).text == sn }
        row.performClick()
        settle()
        return row
    }

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun findBoth() {
        card2019()
        card2021()
        open()
        click(R.id.mcv_f_l_c_find_led)
        // it[3] is the version text; while it is empty, that card's version reply has not arrived
        // yet.
        assertTrue(idleUntil { cards().size == 2 && cards().all { it[3].isNotEmpty() } })
    }

    @Test
    fun findListsEachCardOnceWithItsSettings() {
        findBoth()
        // Dot clocks appear as labels: card2019's 1 shows as 5M and card2021's 2 shows as 6M.
        assertEquals(listOf(
            listOf("127.0.0.2", "0a0b0c0d0e01", "东门屏", "Oct 24 2019", "5M", "128", "32", "127.0.0.1", "127.0.0.9"),
            listOf("127.0.0.3", "0a0b0c0d0e02", "西门屏", "Nov 16 2021", "6M", "64", "16", "127.0.0.1", "127.0.0.8"),
        ), cards())

        // With the Wi-Fi off, the search also empties the list.
        assertNoWifiTapSendsNothing(R.id.mcv_f_l_c_find_led)
        assertEquals(0, cards().size)
    }

    @Test
    fun showsThePhonesNetworkOrNoWifi() {
        // The gateway is the .1 address of the phone's network, as wifi sets it.
        wifi("127.0.0.5")
        open()
        assertEquals("127.0.0.5", text(R.id.tv_f_l_c_mobileIP))
        assertEquals("127.0.0.1", text(R.id.tv_f_l_c_mobileGateway))
        wifi(null)
        // Pulling to refresh rereads the network. With no Wi-Fi, the IP shows a no-Wi-Fi text and
        // the gateway is empty.
        view<SmartRefreshLayout>(R.id.swipeRefresh_f_l_c).autoRefresh()
        assertTrue(idleUntil { text(R.id.tv_f_l_c_mobileIP) == "未连接WIFI" })
        assertEquals("", text(R.id.tv_f_l_c_mobileGateway))
    }

    @Test
    fun tappingACardFillsTheFormAndChecksOnlyIt() {
        findBoth()
        tapCard("0a0b0c0d0e01")
        assertEquals(listOf("0a0b0c0d0e01", "127.0.0.2", "127.0.0.1", "127.0.0.9", "东门屏", "128", "32"),
            listOf(R.id.tv_f_l_c_ud_sn, R.id.et_f_l_c_ud_ip, R.id.et_f_l_c_ud_gateway, R.id.et_f_l_c_ud_serverip,
                R.id.et_f_l_c_ud_name, R.id.et_f_l_c_ud_width, R.id.et_f_l_c_ud_height).map { text(it) })
        // Spinner positions for dot clock, light mode and light; card2019's settings 1, 0 and 3
        // appear as these same positions.
        fun spinners() = listOf(R.id.s_f_l_c_ud_dp, R.id.s_f_l_c_ud_lightMode, R.id.s_f_l_c_ud_light)
            .map { view<Spinner>(it).selectedItemPosition }
        assertEquals(listOf(1, 0, 3), spinners())
        val list = view<RecyclerView>(R.id.rv_f_l_c_udp_ledlist)
        // A row counts as checked when its check icon is visible.
        fun checked() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.iv_u_l_l_i_check).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tv_u_l_l_i_sn).text }
        assertEquals(listOf("0a0b0c0d0e01"), checked())

        // A dot clock the form does not offer shows, and is kept, as the first one (4M).
        stub.cards[0].dotClock = 3
        // A new search is needed for the list to pick up the changed dot clock.
        click(R.id.mcv_f_l_c_find_led)
        assertTrue(idleUntil { cards().size == 2 && cards().all { it[3].isNotEmpty() } })
        tapCard("0a0b0c0d0e01")
        // The unoffered dot clock 3 falls back to position 0.
        assertEquals(listOf(0, 0, 3), spinners())
        assertEquals(listOf("0a0b0c0d0e01"), checked())

        // The phone is on another /24: the card's ip and gateway move into the phone's subnet.
        wifi("127.0.1.7")
        // The tapped card's ip is checked only for the phone's subnet, so any host part is
        // accepted.
        tapCard("0a0b0c0d0e02")
        assertTrue(text(R.id.et_f_l_c_ud_ip).matches(Regex("""127\.0\.1\.\d+""")))
        // The gateway becomes the .1 address of the phone's /24.
        assertEquals("127.0.1.1", text(R.id.et_f_l_c_ud_gateway))
    }

    @Test
    fun savingSendsTheSettingsOfTheCardsGenerationAndTheCardApplies() {
        findBoth()
        // old is card2019 and new is card2021, in the order they were added.
        val (old, new) = stub.cards

        tapCard("0a0b0c0d0e01")
        view<EditText>(R.id.et_f_l_c_ud_name).setText("南门屏")
        view<EditText>(R.id.et_f_l_c_ud_width).setText("96")
        view<EditText>(R.id.et_f_l_c_ud_height).setText("48")
        view<EditText>(R.id.et_f_l_c_ud_serverip).setText("127.0.0.7")
        view<Spinner>(R.id.s_f_l_c_ud_dp).setSelection(2)
        view<Spinner>(R.id.s_f_l_c_ud_lightMode).setSelection(1)
        view<Spinner>(R.id.s_f_l_c_ud_light).setSelection(7)
        // Lets the spinner selections take effect before the save.
        settle()
        // Clearing the log makes sent() hold only the frames from this save.
        activity.udpMessageList.clear()
        click(R.id.mcv_f_l_c_ud)
        assertTrue(idleUntil { toast() == "修改配置成功！" })
        // Three frames go out in this order. Each is compared on its first eight bytes (23
        // characters), which end with the card's sn.
        assertEquals(listOf("A1 A1 0A 0B 0C 0D 0E 01", "08 08 0A 0B 0C 0D 0E 01", "A2 A2 0A 0B 0C 0D 0E 01"), sent().take(3).map { it.take(23) })
        assertEquals(listOf("南门屏", 96, 48, 2, 1, 7, "127.0.0.7"),
            listOf(old.name, old.width, old.height, old.dotClock, old.lightMode, old.light, old.serverIp))
        // The refreshed row shows the new name and size, and 6M for dot clock 2.
        assertTrue(idleUntil { cards().firstOrNull()?.take(7) == listOf("127.0.0.2", "0a0b0c0d0e01", "南门屏", "Oct 24 2019", "6M", "96", "48") })

        // A 2021 card moves to the ip it is given.
        assertTrue(idleUntil { cards().size == 2 && cards().all { it[3].isNotEmpty() } })
        // The list was refilled after the save, which is why the wait above is for both rows again
        // before this tap.
        tapCard("0a0b0c0d0e02")
        view<EditText>(R.id.et_f_l_c_ud_ip).setText("127.0.0.4")
        activity.udpMessageList.clear()
        click(R.id.mcv_f_l_c_ud)
        assertTrue(idleUntil { cards().any { it[0] == "127.0.0.4" } })
        // For the 2021 card, the second frame starts with a different prefix from the one sent to
        // the 2019 card above.
        assertTrue(sent()[1].startsWith("06 06 55 AA 0A 0B 0C 0D 0E 02"))
        assertEquals("127.0.0.4", new.ip)
    }

    @Test
    fun eachFormCheckToastsItsOwnMessageAndSendsNothing() {
        open()
        // Before any search, saving is refused with the first message.
        click(R.id.mcv_f_l_c_ud)
        assertEquals("请先查找电子屏", toast())
        card2019()
        click(R.id.mcv_f_l_c_find_led)
        assertTrue(idleUntil { cards().singleOrNull()?.get(3) == "Oct 24 2019" })
        click(R.id.mcv_f_l_c_ud)
        assertEquals("请选择待修改电子屏", toast())
        tapCard("0a0b0c0d0e01")
        activity.udpMessageList.clear()
        // Each case sets one field, taps save, expects that field's own toast, then restores the
        // field, so every case meets only its own error.
        for ((id, value, message) in listOf(
            Triple(R.id.et_f_l_c_ud_ip, "", "IP不能为空"),
            Triple(R.id.et_f_l_c_ud_ip, "127.0.0.256", "IP地址格式错误！"),
            Triple(R.id.et_f_l_c_ud_gateway, "", "网关不能为空"),
            Triple(R.id.et_f_l_c_ud_gateway, "127.0.0", "网关地址格式错误！"),
            Triple(R.id.et_f_l_c_ud_serverip, "", "服务器地址不能为空"),
            Triple(R.id.et_f_l_c_ud_serverip, "a.b.c.d", "服务器地址格式错误！"),
            Triple(R.id.et_f_l_c_ud_name, "", "电子屏名称不能为空"),
            Triple(R.id.et_f_l_c_ud_width, "", "电子屏宽度不能为空"),
            Triple(R.id.et_f_l_c_ud_height, "", "电子屏长度不能为空"),
        )) {
            val field = view<EditText>(id)
            val before = field.text.toString()
            field.setText(value)
            click(R.id.mcv_f_l_c_ud)
            assertEquals(message, toast())
            field.setText(before)
        }
        settle()
        // None of the cases sent a frame.
        assertEquals(emptyList<String>(), sent())
    }
}
