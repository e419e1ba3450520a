/*
 * Hosts a two-page LED debugging screen and a floating overlay that logs UDP traffic. onCreate
 * starts the UDP controller with handler, which runs on the main looper, so messages it queues are
 * handled only after onCreate returns and the adapter is set. The handler routes each message by
 * its what code. Sent and received messages go to the overlay list. LED info and version replies
 * update udpLedList, which is then pushed to both fragments. A successful config reply clears the
 * data and queries again. UDP is closed in onDestroy.
 */
package com.elrovia.led.debug

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.elrovia.led.debug.adapter.UdpMessageAdapter
import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.LedVersion
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.entity.UdpMessage
import com.elrovia.led.debug.udp.controller.UdpController
import com.elrovia.led.debug.ui.main.LanDebugFragment
import com.elrovia.led.debug.ui.main.LedConfigFragment
import com.elrovia.led.debug.util.ScreenUtil
import com.elrovia.led.debug.util.showToast
import com.elrovia.led.debug.widget.FloatWindow
import com.elrovia.led.debug.widget.MyViewPager

class MainActivity : BaseActivity() {

    var floatWindowView: View? = null

    var nsv: NestedScrollView? = null

    private val ledConfigFragment = LedConfigFragment()
    private val lanDebugFragment = LanDebugFragment()
    /**
     * Shared device list, keyed by sn. Both fragments receive it through setLedList, and queryLed
     * empties it before each new query.
     */
    val udpLedList = ArrayList<UdpLed>()

    lateinit var udpMessageAdapter: UdpMessageAdapter

    /**
     * Backing list for udpMessageAdapter. Every add or clear is followed by notifyDataSetChanged
     * so the overlay shows the change.
     */
    var udpMessageList = ArrayList<UdpMessage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        UdpController.startUdp(handler)
        init()
    }

    private fun init() {
        // Must run before initFloatWindow, because the overlay's RecyclerView is given this
        // adapter.
        udpMessageAdapter = UdpMessageAdapter(this, udpMessageList)
        initViewPage()
        initFloatWindow()
    }

    private fun initViewPage() {
        val tabs = arrayOf("电子屏配置", "局域网调试")
        val fragments = ArrayList<Fragment>()
        fragments.add(ledConfigFragment)
        fragments.add(lanDebugFragment)
        findViewById<MyViewPager>(R.id.view_page).setNoScroll(false)
        // A limit of 2 keeps both pages alive while the user switches tabs, so the handler can
        // update either fragment at any time.
        findViewById<MyViewPager>(R.id.view_page).offscreenPageLimit = 2
        // The adapter returns the same fragment instances held in fields, so handler calls reach
        // the pages that are shown. getCount's fixed 2 must match the fragments and tabs lists.
        findViewById<MyViewPager>(R.id.view_page).adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return 2
            }
        }
        findViewById<SlidingTabLayout>(R.id.view_pager_tab).setViewPager(findViewById<MyViewPager>(R.id.view_page), tabs)
    }

    /**
     * 初始化悬浮窗
     */
    private fun initFloatWindow() {
        try {
            @SuppressLint("InflateParams")
            val inflater = LayoutInflater.from(this)
            //悬浮球 所在布局
            floatWindowView = inflater.inflate(R.layout.float_window_debug_info, null)
            //关闭图标
            val sivLogo: ShapeableImageView? = floatWindowView?.findViewById(R.id.siv_f_w_d_i_logo)
            //显示的布局
            val mcvWrapper: MaterialCardView? = floatWindowView?.findViewById(R.id.mcv_f_w_d_i_wrapper)

            val tvClear: TextView? = floatWindowView?.findViewById(R.id.tv_f_w_d_i_clear)

            val tvHide: TextView? = floatWindowView?.findViewById(R.id.tv_f_w_d_i_hide)

            nsv = floatWindowView?.findViewById(R.id.nsv_f_w_d_i_wrapper)

            val rvDebugInfo: RecyclerView? = floatWindowView?.findViewById(R.id.rv_f_w_d_i_debug_info)

            rvDebugInfo?.layoutManager = LinearLayoutManager(MyApplication.context)

            rvDebugInfo?.adapter = udpMessageAdapter

            val bigAnim = AnimationUtils.loadAnimation(this, R.anim.scale_big)

            // Built on applicationContext and started non-modal, movable and auto-aligning. Its
            // start position comes from the window height.
            FloatWindow.With(applicationContext, floatWindowView!!)
                .setModality(false)
                .setMoveAble(true)
                .setAutoAlign(true)
                .setStartLocation(ScreenUtil.getWindowsHeight(), (ScreenUtil.getWindowsHeight() * 0.3).toInt())
                .create()
                .show()

            //清空消息
            tvClear?.setOnClickListener {
                udpMessageList.clear()
                // Posting delays the scroll until after the list has laid out its new contents, so
                // it reaches the true bottom.
                nsv?.post {
                    nsv?.fullScroll(NestedScrollView.FOCUS_DOWN)
                }
                udpMessageAdapter.notifyDataSetChanged()
            }

            //显示view层
            sivLogo?.setOnClickListener {
                //让关闭的图标隐藏
                it.visibility = View.GONE
                // The logo and the card are toggled opposite each other, so only one of them is
                // visible at a time.
                mcvWrapper?.visibility = View.VISIBLE
                //加载显示动画
                mcvWrapper?.startAnimation(bigAnim)
                //滚动到最新消息
                nsv?.post {
                    nsv?.fullScroll(NestedScrollView.FOCUS_DOWN)
                }
            }
            //隐藏view层
            tvHide?.setOnClickListener {
                mcvWrapper?.visibility = View.GONE
                sivLogo?.visibility = View.VISIBLE
                sivLogo?.startAnimation(bigAnim)
                //滚动到最新消息
                nsv?.post {
                    nsv?.fullScroll(NestedScrollView.FOCUS_DOWN)
                }
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * 设置悬浮窗内容
     */
    private fun setFloatWindowView(udpMessage: UdpMessage) {
        //更新文字
        try {
            // If inflation failed in initFloatWindow, messages are dropped here instead of being
            // added to a list with no view.
            floatWindowView ?: return
            udpMessageList.add(udpMessage)
            nsv?.post {
                nsv?.fullScroll(NestedScrollView.FOCUS_DOWN)
            }
            this.udpMessageAdapter.notifyDataSetChanged()
        } catch (ignored: Exception) {}
    }

    private fun updateLedData() {
        ledConfigFragment.setLedList(udpLedList)
        lanDebugFragment.setLedList(udpLedList)
    }

    var handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == ResponseTypeEnum.SendMessage.value) {
            // Sent and received messages go to one list, in arrival order.
            setFloatWindowView(msg.obj as UdpMessage)
        } else if(msg.what == ResponseTypeEnum.ReceiveMessage.value) {
            setFloatWindowView(msg.obj as UdpMessage)
        } else if (msg.what == ResponseTypeEnum.LedInfo.value) {
            val udpLed = msg.obj as UdpLed
            // Deduplicates by sn. If an LED with sn "X" is already listed, a second LedInfo for
            // "X" is ignored and the fragments are not refreshed.
            val num = udpLedList.count { it.sn == udpLed.sn }
            if (num == 0) {
                udpLedList.add(udpLed)
                updateLedData()
            }
        } else if (msg.what == ResponseTypeEnum.LedVersion.value) {
            val ledVersion =  msg.obj as LedVersion
            // Version replies match by IP, not by sn. Each matching entry triggers its own
            // updateLedData call.
            for (it in udpLedList) {
                println("${it.sourceIp}-----${ledVersion.ip}")
                if (it.sourceIp == ledVersion.ip) {
                    it.version = ledVersion.version
                    println("${it.version}-----")
                    updateLedData()
                }
            }
        } else if (msg.what == ResponseTypeEnum.LedConfig.value) {
            // Only a true result clears and re-queries. A false result is ignored without notice.
            if (msg.obj as Boolean) {
                ledConfigFragment.clearLedData()
                queryLed()
                "修改配置成功！".showToast(this@MainActivity)
            }
        }
        // Returning false marks the message as not consumed.
        false
    }


    fun queryLed() {
        // Clearing first lets the sn check in handler accept every device that answers the new
        // query.
        udpLedList.clear()
        UdpController.query()
    }

    override fun onDestroy() {
        super.onDestroy()
        UdpController.closeUdp()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back sends the user to the home screen instead of finishing the activity, so onDestroy
        // is not reached and UDP stays open.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
