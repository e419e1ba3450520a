/*
 * Checks the main screen as a whole: the two tabs and the UDP port, the single frame sent on
 * opening, and the floating debug window with its log, clear, show and hide, and drag. It also
 * checks the rules that merge reported screens and the back key. Most tests open the activity and
 * then wait with idleUntil or settle, because UDP replies arrive on other threads and are posted
 * to the main looper. The merge test feeds the activity's handler directly, with no network
 * involved.
 */
package com.elrovia.led.debug

import android.content.Intent
import android.os.Message
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.LedVersion
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener
import com.elrovia.led.debug.udp.controller.UdpController
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

class MainActivityTest : AppTest() {

    @Test
    fun opensBothTabsBindsUdpAndSearchesOnce() {
        open()
        val tabs = view<SlidingTabLayout>(R.id.view_pager_tab)
        assertEquals(2, tabs.tabCount)
        assertEquals("电子屏配置", tabs.getTitleView(0).text)
        assertEquals("局域网调试", tabs.getTitleView(1).text)
        // Port 1234 is the port that close waits to be free before the next test binds it.
        assertEquals(1234, (UdpController.udpServer.channel!!.localAddress() as InetSocketAddress).port)
        (tabs.getTitleView(1).parent as View).performClick()
        assertEquals(1, view<ViewPager>(R.id.view_page).currentItem)
        (tabs.getTitleView(0).parent as View).performClick()
        assertEquals(0, view<ViewPager>(R.id.view_page).currentItem)
        // Waits for the frame sent on opening, then settles and checks it went out only once,
        // despite the tab switches.
        assertTrue(idleUntil { "07 07 55 AA 01 23" in sent() })
        settle()
        assertEquals(1, sent().count { it == "07 07 55 AA 01 23" })
    }

    @Test
    fun floatWindowLogsFramesClearsSwapsAndDrags() {
        card2019()
        open()
        assertTrue(idleUntil { activity.udpMessageList.any { it.senderIp == "127.0.0.2" } })
        // floatWindowView is the content shown in the FloatWindow; its parent is the drag layout
        // used below.
        val window = activity.floatWindowView!!
        val log = window.findViewById<RecyclerView>(R.id.rv_f_w_d_i_debug_info)
        val tapped = ArrayList<Int>()
        // Collects the positions the adapter reports for clicks.
        activity.udpMessageAdapter.setOnItemClickListener(object : OnRecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) { tapped.add(position) }
        })
        // Creates and binds a row outside the RecyclerView, so each log entry is rendered whether
        // or not it is laid out, then clicks it.
        fun row(position: Int): String {
            val holder = activity.udpMessageAdapter.onCreateViewHolder(log, 0)
            activity.udpMessageAdapter.onBindViewHolder(holder, position)
            holder.itemView.performClick()
            return holder.itemView.findViewById<TextView>(R.id.tv_u_m_l_i_date_ip).text.toString() + " " +
                holder.itemView.findViewById<TextView>(R.id.tv_u_m_l_i_message).text
        }
        val rows = activity.udpMessageList.indices.map { row(it) }
        // Each row's click reported its own position, in order.
        assertEquals(activity.udpMessageList.indices.toList(), tapped)
        // Both a sent frame and a received frame appear, each with its sender's address and
        // direction arrow.
        assertTrue(rows.any { Regex("""\[\d\d:\d\d\.\d{3} -> 127\.0\.0\.1] 07 07 01 23""").matches(it) })
        assertTrue(rows.any { Regex("""\[\d\d:\d\d:\d{3} <- 127\.0\.0\.2] 02 06 0A 0B 0C 0D 0E 01 10 .*""").matches(it) })

        // Clearing empties the log list.
        window.findViewById<View>(R.id.tv_f_w_d_i_clear).performClick()
        assertEquals(0, log.adapter!!.itemCount)

        val logo = window.findViewById<View>(R.id.siv_f_w_d_i_logo)
        val card = window.findViewById<View>(R.id.mcv_f_w_d_i_wrapper)
        // The card starts hidden; tapping the logo and tapping hide swap the visibility of the
        // logo and the card.
        assertEquals(View.GONE, card.visibility)
        logo.performClick()
        assertEquals(View.GONE, logo.visibility)
        assertEquals(View.VISIBLE, card.visibility)
        window.findViewById<View>(R.id.tv_f_w_d_i_hide).performClick()
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(View.GONE, card.visibility)

        // A drag moves the window and, released, it snaps to the nearer side edge.
        val frame = window.parent as View
        // These are the same params object that DragLayout changes, so after the events they hold
        // the window's position.
        val params = frame.layoutParams as WindowManager.LayoutParams
        val startY = params.y
        val t = SystemClock.uptimeMillis()
        // The finger goes down at (5,5), moves past the slop to (60,60) and then to (105,205), and
        // lifts there, so y moves by 205 minus 5, which is 200.
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 5f, 5f), Triple(MotionEvent.ACTION_MOVE, 60f, 60f),
            Triple(MotionEvent.ACTION_MOVE, 105f, 205f), Triple(MotionEvent.ACTION_UP, 105f, 205f))) {
            // Sent to the drag layout, which takes the gesture over from its child at the first
            // move beyond the slop.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        assertEquals(startY + 200, params.y)
        // Snapped to the right edge: x is the screen width minus the window's width.
        assertEquals(frame.resources.displayMetrics.widthPixels - frame.width, params.x)
        // The drag did not count as a tap on the logo, so the logo stays shown.
        assertEquals(View.VISIBLE, logo.visibility)
    }

    @Test
    fun keepsOneScreenPerSnAndSetsVersionsByAddress() {
        open()
        val led = UdpLed("127.0.0.2", "127.0.0.2", "0a0b0c0d0e01", "东门屏", "64", "16", "127.0.0.1", "127.0.0.9",
            false, ByteArray(159), null, "0", "0", "0")
        // Four messages: a screen, a second with the same sn and another name, a screen at another
        // address and sn, and that address's version.
        for (obj in listOf(led, led.copy(name = "重复"), led.copy(sourceIp = "127.0.0.3", sn = "0a0b0c0d0e02"),
            LedVersion("127.0.0.3", null, "Nov 16 2021"))) {
            // The what code tells info and version apart.
            val what = if (obj is UdpLed) ResponseTypeEnum.LedInfo else ResponseTypeEnum.LedVersion
            activity.handler.sendMessage(Message.obtain(null, what.value, obj))
        }
        settle()
        // The duplicate sn is dropped and the first name kept. The version goes to the entry whose
        // source ip matches, and the first entry keeps null.
        assertEquals(listOf(Triple("0a0b0c0d0e01", "东门屏", null), Triple("0a0b0c0d0e02", "东门屏", "Nov 16 2021")),
            activity.udpLedList.map { Triple(it.sn, it.name, it.version) })
    }

    @Test
    fun backKeyGoesHomeAndKeepsUdp() {
        open()
        // Back is handled by starting the home screen rather than finishing, so the UDP channel
        // stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(activity.isFinishing)
        assertTrue(UdpController.udpServer.channel!!.isOpen)
    }
}
