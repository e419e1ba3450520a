package com.elrovia.led.debug

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrovia.led.debug.entity.ValueLabel
import com.elrovia.led.debug.widget.DropDownPopWin
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.LedCardStub

class LanDebugTest : AppTest() {

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** Opens a drop-down row's popup and taps the entry with that label. */
    private fun pick(row: Int, label: String) {
        click(row)
        settle()
        tap(label)
    }

    /**
     * Only rows laid out in the popup's RecyclerView are searched, and first throws if no laid-out
     * entry has the label.
     */
    private fun tap(label: String) {
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_d_d_b_c_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_d_d_l_i_label).text == label }.performClick()
        settle()
    }

    /** Opens the LAN tab with both cards found and picks the named one. */
    private fun choose(name: String): LedCardStub.Card {
        card2019()
        card2021()
        open()
        val tabs = view<SlidingTabLayout>(R.id.view_pager_tab)
        (tabs.getTitleView(1).parent as View).performClick()
        click(R.id.mcv_f_l_d_find_led)
        // Also waits for each version, because it arrives in its own reply and is set on the entry
        // after the card's info.
        assertTrue(idleUntil { activity.udpLedList.size == 2 && activity.udpLedList.all { it.version != null } })
        settle()
        pick(R.id.ll_f_l_d_led, name)
        return stub.cards.first { it.name == name }
    }

    @Test
    fun findingFillsTheDropDownAndPickingShowsTheScreen() {
        choose("西门屏")
        assertEquals(listOf("西门屏", "0a0b0c0d0e02", "Nov 16 2021", "127.0.0.3"),
            listOf(R.id.tv_f_l_d_led, R.id.tv_f_l_d_ledInfo_sn, R.id.tv_f_l_d_ledInfo_version, R.id.tv_f_l_d_ledInfo_ip).map { text(it) })
        // The 2021 card gets the typeface box ticked and its row shown; picking the 2019 card
        // below unticks the box and hides the row.
        assertTrue(view<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked)
        assertEquals(View.VISIBLE, view<View>(R.id.ll_f_l_d_typeface).visibility)

        pick(R.id.ll_f_l_d_led, "东门屏")
        assertEquals(listOf("东门屏", "0a0b0c0d0e01", "Oct 24 2019", "127.0.0.2"),
            listOf(R.id.tv_f_l_d_led, R.id.tv_f_l_d_ledInfo_sn, R.id.tv_f_l_d_ledInfo_version, R.id.tv_f_l_d_ledInfo_ip).map { text(it) })
        assertEquals(false, view<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked)
        assertEquals(View.INVISIBLE, view<View>(R.id.ll_f_l_d_typeface).visibility)

        // Comes last because it turns the host's Wi-Fi off.
        assertNoWifiTapSendsNothing(R.id.mcv_f_l_d_find_led)
    }

    @Test
    fun sendTextWithThePickedValuesAndAsSpeech() {
        val card = choose("西门屏")
        // The recorded frame carries the values behind the picked labels, not the labels
        // themselves: label 3 arrives as index=2 and 字体3 as typeface=2.
        pick(R.id.ll_f_l_d_index, "3")
        pick(R.id.ll_f_l_d_color, "绿")
        pick(R.id.ll_f_l_d_effect, "左移")
        pick(R.id.ll_f_l_d_speed, "5")
        pick(R.id.ll_f_l_d_stopTime, "7")
        pick(R.id.ll_f_l_d_typeface, "字体3")
        view<EditText>(R.id.et_f_l_d_send_text_content).setText("你好LED")
        view<CheckBox>(R.id.cb_f_l_d_text_and_sound).isChecked = true
        click(R.id.mcv_f_l_d_send_text)
        // With text and speech both ticked, the card records two entries: the text frame, then the
        // same words said.
        assertTrue(idleUntil { card.shown.size == 2 })
        assertEquals(listOf("text index=2 colour=2 effect=3 speed=5 stop=7 typeface=2 '你好LED'", "say '你好LED'"), card.shown)

        // Without the typeface box the frame carries no typeface.
        view<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked = false
        // Unticking speech means this send adds only one more entry.
        view<CheckBox>(R.id.cb_f_l_d_text_and_sound).isChecked = false
        click(R.id.mcv_f_l_d_send_text)
        assertTrue(idleUntil { card.shown.size == 3 })
        assertEquals("text index=2 colour=2 effect=3 speed=5 stop=7 '你好LED'", card.shown[2])
    }

    @Test
    fun sendTextWithoutAScreenAsksForOne() {
        open()
        click(R.id.mcv_f_l_d_send_text)
        // No search was made, so no screen is picked and only the toast is checked.
        assertEquals("请先选择电子屏！", toast())
    }

    @Test
    fun sendSpeechWithTheChosenVolume() {
        val card = choose("东门屏")
        view<EditText>(R.id.et_f_l_d_send_sound_content).setText("请排队")
        // This first send goes out before the volume box is ticked, so it has no volume prefix;
        // the second send carries the picked volume label in brackets.
        click(R.id.mcv_f_l_d_send_sound)
        view<CheckBox>(R.id.cb_f_l_d_volume).isChecked = true
        pick(R.id.ll_f_l_d_volume, "v3")
        click(R.id.mcv_f_l_d_send_sound)
        assertTrue(idleUntil { card.shown.size == 2 })
        assertEquals(listOf("say '请排队'", "say '[v3]请排队'"), card.shown)
    }

    @Test
    fun dropDownKeepsOneSelectionAndReportsIt() {
        open()
        val got = ArrayList<Triple<Int, String?, String?>>()
        // Records every message the popup sends: its what code plus the value and label from the
        // bundle.
        val handler = Handler(Looper.getMainLooper()) { got.add(Triple(it.what, it.data.getString("value"), it.data.getString("label"))); true }
        val data = arrayListOf(ValueLabel("红", "1"), ValueLabel("绿", "2"), ValueLabel("黑", "0"))
        // 42 is the what code that the popup must echo back in its message.
        val popup = DropDownPopWin(activity, data, handler, 42)
        // A new popup starts with its first entry selected.
        assertEquals(listOf(true, false, false), data.map { it.selected })
        popup.showAsDropDown(view(R.id.view_pager_tab))
        settle()
        tap("黑")
        // Tapping moves the selection so exactly one entry stays selected, and the popup's value
        // follows it.
        assertEquals(listOf(false, false, true), data.map { it.selected })
        assertEquals("0", popup.value)
        assertEquals(listOf(Triple(42, "0", "黑")), got)
    }

    @Test
    fun playMusicSendsTheRingCode() {
        val card = choose("西门屏")
        pick(R.id.ll_f_l_d_music, "茉莉花")
        assertEquals("茉莉花", text(R.id.tv_f_l_d_music))
        click(R.id.mcv_f_l_d_play_music)
        assertTrue(idleUntil { card.shown.isNotEmpty() })
        // The card is asked to say a ring code, not the tune's name.
        assertEquals(listOf("say 'ringc'"), card.shown)
    }
}
