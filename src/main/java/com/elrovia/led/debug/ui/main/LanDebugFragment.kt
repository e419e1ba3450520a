/*
 * Drives a debug screen that picks an LED display found on the local network and sends it text,
 * speech and music commands through UdpController. Nine dropdown popups share one main-thread
 * handler: each popup is built with that handler and its own code, and the handler branch for that
 * code stores the chosen value in a field, shows the label and dismisses the popup. onViewCreated
 * has to run first, because it sets mainActivity and calls init, which wires the buttons and
 * builds the eight option popups. The screen popup is built later, each time setLedList receives a
 * list. The send actions read the current field values and udpLed, and they stop with a toast when
 * no screen is selected.
 */
package com.elrovia.led.debug.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.hutool.core.util.NumberUtil
import com.google.android.material.card.MaterialCardView
import com.elrovia.led.debug.MainActivity
import com.elrovia.led.debug.MyApplication
import com.elrovia.led.debug.R
import com.elrovia.led.debug.entity.SendText
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.entity.ValueLabel
import com.elrovia.led.debug.udp.constant.VersionConsts
import com.elrovia.led.debug.udp.controller.UdpController
import com.elrovia.led.debug.util.WiFiUtil
import com.elrovia.led.debug.util.showToast
import com.elrovia.led.debug.widget.DropDownPopWin
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.concurrent.thread

/**
 * 局域网调试页面
 */
class LanDebugFragment : Fragment() {
    /**
     * onViewCreated assigns this before init runs. Every popup constructor takes it, and the find
     * and refresh paths call queryLed on it. Reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: MainActivity// 主页面实例
    private var ledPopWin: DropDownPopWin? = null
    private var indexPopWin: DropDownPopWin? = null
    private var colorPopWin: DropDownPopWin? = null
    private var effectPopWin: DropDownPopWin? = null
    private var speedPopWin: DropDownPopWin? = null
    private var stopTimePopWin: DropDownPopWin? = null
    private var typefacePopWin: DropDownPopWin? = null
    private var volumePopWin: DropDownPopWin? = null
    private var musicPopWin: DropDownPopWin? = null
    /**
     * Stays null until setLedList gets a non-empty list. sendText and sendSound check it first and
     * stop with a toast while it is null.
     */
    var udpLed: UdpLed? = null// 当前电子屏实体
    /**
     * These defaults equal the entries that the init…PopWin methods mark as selected: index 0, red
     * 1, effect 0, speed 9, stop time 0 and typeface 0. Init writes the same values again, and the
     * handler falls back to them when a message is bad.
     */
    var indexData = 0// 索引值
    var colorData = 1// 颜色值
    var effectData = 0// 特效值
    var speedData = 9// 速度值
    var stopTimeData = 0// 停留时间值
    var typefaceData = 0// 字体值
    /**
     * Holds a bracketed code of the form "[vN]". When the volume checkbox is ticked, sendSound
     * puts it in front of the outgoing sound text.
     */
    var volumeData = "[v8]"// 音量值
    var musicData = "ringa"// 音乐值
    /**
     * This list belongs to the fragment. setLedList clears it and refills it from its argument.
     * The LED branch of the handler searches it by serial number.
     */
    var udpLedList = ArrayList<UdpLed>()// 扫描到的电子屏列表

    /**
     * Each code must be unique, because the handler uses msg.what to choose its branch. Each code
     * is passed to exactly one DropDownPopWin.
     */
    val LED = 901 // 电子屏列表选择下列标识
    val INDEX = 902 // 索引值选择下列标识
    val COLOR = 903 // 颜色值选择下列标识
    val EFFECT = 904    // 特效值选择下列标识
    val SPEED = 905 // 速度值选择下列标识
    val STOPTIME = 906   // 停留时间值选择下列标识
    val TYPEFACE = 907  // 字体值选择下列标识
    val VOLUME = 908    // 音量值选择下列标识
    val MUSIC = 909 // 音乐值选择下列标识

    /**
     * 消息分发器
     */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == LED) {
            // For LED messages the "value" entry is a screen serial number. When it is null the
            // whole branch is skipped, so the screen popup stays open.
            val value = msg.data.getString("value")
            if (value != null) {
                // Only changes the screen when the chosen serial number differs from the current
                // screen's. The loop does not break, so if two screens share a serial number, the
                // last match becomes the selected one. The popup closes either way.
                if (this.udpLed?.sn != value) {
                    if (udpLedList.size > 0) {
                        for (item in udpLedList) {
                            if (value == item.sn) {
                                udpLed = item
                                setLedViewData()
                            }
                        }
                    }
                }
                ledPopWin?.dismiss()
            }
        } else if (msg.what == INDEX) {
            // The numeric branches (index, color, effect, speed, stop time, typeface) all follow
            // this pattern. A missing label or value falls back to the default. A value that is
            // not an integer resets both the label and the field. Any exception resets them too.
            // The finally block always dismisses the popup. Example: label "3" with value "2"
            // shows 3 and sets indexData to 2.
            try {
                val label = msg.data.getString("label") ?: "1"
                val value = msg.data.getString("value") ?: "0"
                // Checking isInteger first keeps toInt from throwing on normal bad input. The
                // catch block still covers failures from requireView.
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_index).text = label
                    indexData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_index).text = "1"
                    indexData = 0
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_index).text = "1"
                indexData = 0
            } finally {
                indexPopWin?.dismiss()
            }
        } else if (msg.what == COLOR) {
            // Same pattern as the index branch. The default pair is label "红" with value 1, which
            // is the first entry that initColorPopWin builds.
            try {
                val label = msg.data.getString("label") ?: "红"
                val value = msg.data.getString("value") ?: "1"
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_color).text = label
                    colorData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_color).text = "红"
                    colorData = 1
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_color).text = "红"
                colorData = 1
            } finally {
                colorPopWin?.dismiss()
            }
        } else if (msg.what == EFFECT) {
            // The effect fallback is "翻页" with value 0, which matches the first entry of
            // initEffectPopWin.
            try {
                val label = msg.data.getString("label") ?: "翻页"
                val value = msg.data.getString("value") ?: "0"
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_effect).text = label
                    effectData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_effect).text = "翻页"
                    effectData = 0
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_effect).text = "翻页"
                effectData = 0
            } finally {
                effectPopWin?.dismiss()
            }
        } else if (msg.what == SPEED) {
            // Speed falls back to 9 because the speed list starts at 9.
            try {
                val label = msg.data.getString("label") ?: "9"
                val value = msg.data.getString("value") ?: "9"
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_speed).text = label
                    speedData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_speed).text = "9"
                    speedData = 9
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_speed).text = "9"
                speedData = 9
            } finally {
                speedPopWin?.dismiss()
            }
        } else if (msg.what == STOPTIME) {
            // Stop time falls back to 0, the first of the 100 entries built in initStopTimePopWin.
            try {
                val label = msg.data.getString("label") ?: "0"
                val value = msg.data.getString("value") ?: "0"
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_stopTime).text = label
                    stopTimeData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_stopTime).text = "0"
                    stopTimeData = 0
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_stopTime).text = "0"
                stopTimeData = 0
            } finally {
                stopTimePopWin?.dismiss()
            }
        } else if (msg.what == TYPEFACE) {
            // The typeface fallback is "字体1" with value 0. Only the field changes here; whether
            // sendText uses the typeface depends on the cb_f_l_d_use_typeface checkbox.
            try {
                val label = msg.data.getString("label") ?: "字体1"
                val value = msg.data.getString("value") ?: "0"
                if (NumberUtil.isInteger(value)) {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_typeface).text = label
                    typefaceData = value.toInt()
                } else {
                    requireView().findViewById<TextView>(R.id.tv_f_l_d_typeface).text = "字体1"
                    typefaceData = 0
                }
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_typeface).text = "字体1"
                typefaceData = 0
            } finally {
                typefacePopWin?.dismiss()
            }
        } else if (msg.what == VOLUME) {
            // Volume and music keep "value" as a string with no integer check. Only an exception,
            // such as one from requireView, brings back the "[v8]" default.
            try {
                val label = msg.data.getString("label") ?: "v8"
                val code = msg.data.getString("value") ?: "[v8]"
                requireView().findViewById<TextView>(R.id.tv_f_l_d_volume).text = label
                volumeData = code
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_volume).text = "v8"
                volumeData = "[v8]"
            } finally {
                volumePopWin?.dismiss()
            }
        } else if (msg.what == MUSIC) {
            // The music code is stored as given, e.g. "ringb" for the second entry. The play
            // button later sends it through sendSound.
            try {
                val label = msg.data.getString("label") ?: "北国之春"
                val code = msg.data.getString("value") ?: "ringa"
                requireView().findViewById<TextView>(R.id.tv_f_l_d_music).text = label
                musicData = code
            } catch (e: Exception) {
                requireView().findViewById<TextView>(R.id.tv_f_l_d_music).text = "北国之春"
                musicData = "ringa"
            } finally {
                musicPopWin?.dismiss()
            }
        }
        // Returning false means the callback has not consumed the message, so
        // Handler.handleMessage runs next. This anonymous Handler does not override it.
        return@Handler false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lan_debug, container, false)
    }

    /**
     * 视图被创建完后操作
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is read once into a local so the null check and the cast see the same
        // object. A host that is not a MainActivity makes the cast throw ClassCastException.
        val activity = this.activity
        if (activity != null) {
            mainActivity = activity as MainActivity
            // init must come after mainActivity is assigned, because every popup it builds takes
            // mainActivity.
            init()
        } else
            showToast("初始化页面失败！", MyApplication.context)
    }

    /**
     * 初始化方法
     */
    fun init() {
        // 设置页面下拉刷新的回调
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh_f_l_d).setOnRefreshListener {
            // finishRefresh is called right after refresh starts the query. The pull spinner
            // therefore stops without waiting for any screens to come back.
            refresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh_f_l_d).finishRefresh()
        }
        // 点击查找电子屏按钮
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_d_find_led).setOnClickListener {
            // A null WiFiUtil.broadcast is taken to mean the phone is not on a usable WiFi
            // network, so no query is started.
            if (WiFiUtil.broadcast == null) {
                showToast("请打开WiFi，连入电子屏所在局域网！", MyApplication.context)
            } else {
                mainActivity.queryLed()
            }
        }
        // 点击发送内容按钮
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_d_send_text).setOnClickListener {
            // The text is read when the button is clicked. An empty field is still passed on, and
            // sendText only checks for a selected screen.
            val content = requireView().findViewById<EditText>(R.id.et_f_l_d_send_text_content).text.toString()
            sendText(content)
        }
        // 点击发送语音
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_d_send_sound).setOnClickListener {
            val content = requireView().findViewById<EditText>(R.id.et_f_l_d_send_sound_content).text.toString()
            sendSound(content)
        }
        // 点击播放按钮
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_d_play_music).setOnClickListener {
            // This sends the stored music code through sendSound, so the volume prefix applies
            // here too. With the checkbox ticked and the defaults, the payload is "[v8]ringa".
            sendSound(musicData)
        }

        // 初始化索引弹窗
        initIndexPopWin()
        // 初始化颜色弹窗
        initColorPopWin()
        // 初始化特效弹窗
        initEffectPopWin()
        // 初始化速度弹窗
        initSpeedPopWin()
        // 初始化停留时间弹窗
        initStopTimePopWin()
        // 初始化字体弹窗
        initTypefacePopWin()
        // 初始化音量弹窗
        initVolumePopWin()
        // 初始化音乐弹窗
        initMusicPopWin()
    }

    /**
     * 发送文本
     */
    private fun sendText(content: String) {
        // Any send needs a selected screen. Without this return, the udpLed!! calls below would
        // throw a NullPointerException.
        if (udpLed == null) {
            showToast("请先选择电子屏！", MyApplication.context)
            return
        }
        // The command captures the current index, typeface, color, effect, speed and stop time
        // values, plus whether the typeface checkbox is ticked.
        val udpText = SendText(
            udpLed!!.ip,
            indexData,
            typefaceData,
            colorData,
            effectData,
            speedData,
            stopTimeData,
            content,
            requireView().findViewById<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked
        )
        // The text command goes out first, on the calling thread.
        UdpController.sendText(udpLed!!, udpText)
        // 是否发送语音
        if (requireView().findViewById<CheckBox>(R.id.cb_f_l_d_text_and_sound).isChecked) {
            // The speech copy of the same text runs on a new thread after a 10 ms sleep, so it
            // follows the text command. This path does not add the volume prefix.
            thread {
                Thread.sleep(10)
                UdpController.sendSound(udpLed!!, content)
            }
        }
    }

    /**
     * 发送声音
     */
    private fun sendSound(content: String) {
        if (udpLed == null) {
            showToast("请先选择电子屏！", MyApplication.context)
            return
        }
        // With the volume box ticked, the code is simply joined in front of the text: volumeData
        // "[v3]" and content "hello" give "[v3]hello".
        if (requireView().findViewById<CheckBox>(R.id.cb_f_l_d_volume).isChecked) {
            UdpController.sendSound(udpLed!!, volumeData + content)
        } else {
            UdpController.sendSound(udpLed!!, content)
        }
    }

    /**
     * 设置网络中查询到的电子屏列表
     */
    fun setLedList(list: ArrayList<UdpLed>) {
        // Any exception in this method is caught and ignored. That can leave udpLedList already
        // cleared while the view and the popup are not yet updated.
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Clearing first makes each call replace the list instead of appending to it. The
            // argument is copied item by item and is not kept.
            udpLedList.clear()
            if (list.size > 0) {
                for (item in list) {
                    udpLedList.add(item)
                    valueLabels.add(ValueLabel(item.name, item.sn, false))
                }
                // The first screen is selected automatically, both in the popup entries and in
                // udpLed. This line is reached only when the list has at least one item.
                valueLabels[0].selected = true
                udpLed = udpLedList[0]
            } else udpLed = null
            setLedViewData()
            // A new popup replaces the previous one on every call, so its entries always match the
            // current udpLedList.
            ledPopWin = DropDownPopWin(mainActivity, valueLabels, handler, LED)
            ledPopWin?.apply {
                // On dismiss, the arrow turns back to 0°. The click listener below turns it to
                // 180° when the popup opens.
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_led).rotation = 0F
                    ledPopWin?.dismiss()
                }
            }
            // The click listener is registered again on every call. The popup is sized to the
            // clicked row's width before it is shown below that row.
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_led).setOnClickListener {
                ledPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_led).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化索引选择弹窗
     */
    private fun initIndexPopWin() {
        // Builds 16 entries whose label is one higher than the value. Label "1" maps to value 0,
        // and label "16" maps to value 15.
        try {
            val valueLabels = ArrayList<ValueLabel>()
            for (i in 0..15) {
                valueLabels.add(ValueLabel((i + 1).toString(), i.toString(), false))
            }
            valueLabels[0].selected = true
            indexData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_index).text = valueLabels[0].label
            indexPopWin = DropDownPopWin(mainActivity, valueLabels, handler, INDEX)
            indexPopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_index).rotation = 0F
                    indexPopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_index).setOnClickListener {
                indexPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_index).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化颜色选择弹窗
     */
    private fun initColorPopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Eight fixed entries with red first and selected. Black comes last, with value 0.
            valueLabels.add(ValueLabel("红", "1", true))
            valueLabels.add(ValueLabel("绿", "2"))
            valueLabels.add(ValueLabel("黄", "3"))
            valueLabels.add(ValueLabel("蓝", "4"))
            valueLabels.add(ValueLabel("青", "5"))
            valueLabels.add(ValueLabel("紫", "6"))
            valueLabels.add(ValueLabel("白", "7"))
            valueLabels.add(ValueLabel("黑", "0"))
            colorData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_color).text = valueLabels[0].label
            colorPopWin = DropDownPopWin(mainActivity, valueLabels, handler, COLOR)
            colorPopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_color).rotation = 0F
                    colorPopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_color).setOnClickListener {
                colorPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_color).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化特效选择弹窗
     */
    private fun initEffectPopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Five fixed effects with values 0 to 4. The first one, "翻页", is the default.
            valueLabels.add(ValueLabel("翻页", "0", true))
            valueLabels.add(ValueLabel("上移", "1"))
            valueLabels.add(ValueLabel("下移", "2"))
            valueLabels.add(ValueLabel("左移", "3"))
            valueLabels.add(ValueLabel("闪烁", "4"))
            effectData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_effect).text = valueLabels[0].label
            effectPopWin = DropDownPopWin(mainActivity, valueLabels, handler, EFFECT)
            effectPopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_effect).rotation = 0F
                    effectPopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_effect).setOnClickListener {
                effectPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_effect).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化速度选择弹窗
     */
    private fun initSpeedPopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // The loop counts down, so the list is ordered from 9 to 0. Index 0 holds 9, and that
            // entry is marked selected.
            for (i in 9 downTo 0) {
                val text = i.toString()
                if (i == 9) valueLabels.add(ValueLabel(text, text, true))
                else valueLabels.add(ValueLabel(text, text, false))
            }
            speedData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_speed).text = valueLabels[0].label
            speedPopWin = DropDownPopWin(mainActivity, valueLabels, handler, SPEED)
            speedPopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_speed).rotation = 0F
                    speedPopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_speed).setOnClickListener {
                speedPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_speed).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化停留时间选择弹窗
     */
    private fun initStopTimePopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Builds 100 entries whose label equals the value, from 0 to 99. The first entry, 0,
            // is the default.
            for (i in 0..99) {
                val text = i.toString()
                if (i == 0) valueLabels.add(ValueLabel(text, text, true))
                else valueLabels.add(ValueLabel(text, text, false))
            }
            stopTimeData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_stopTime).text =
                valueLabels[0].label
            stopTimePopWin = DropDownPopWin(mainActivity, valueLabels, handler, STOPTIME)
            stopTimePopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_stopTime).rotation = 0F
                    stopTimePopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_stopTime).setOnClickListener {
                stopTimePopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_stopTime).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化字体选择弹窗
     */
    private fun initTypefacePopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Four typefaces with values 0 to 3, and the first is selected.
            valueLabels.add(ValueLabel("字体1", "0", true))
            valueLabels.add(ValueLabel("字体2", "1"))
            valueLabels.add(ValueLabel("字体3", "2"))
            valueLabels.add(ValueLabel("字体4", "3"))
            typefaceData = valueLabels[0].value.toInt()
            requireView().findViewById<TextView>(R.id.tv_f_l_d_typeface).text =
                valueLabels[0].label
            typefacePopWin = DropDownPopWin(mainActivity, valueLabels, handler, TYPEFACE)
            typefacePopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_typeface).rotation = 0F
                    typefacePopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_typeface).setOnClickListener {
                typefacePopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_typeface).rotation = 180F
                    showAsDropDown(it)
                }
            }
            // Ticking the box shows the typeface row; unticking uses INVISIBLE, which hides the
            // row but keeps its space in the layout. setLedViewData sets this checkbox in code,
            // and that also triggers this listener.
            requireView().findViewById<CheckBox>(R.id.cb_f_l_d_use_typeface)
                .setOnCheckedChangeListener { _, isChecked ->
                    requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_typeface).visibility =
                        if (isChecked) LinearLayout.VISIBLE else LinearLayout.INVISIBLE
                }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化音量选择弹窗
     */
    private fun initVolumePopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Builds entries v1 to v15 with values "[v1]" to "[v15]". The default v8 sits at index
            // 7, which is why the lines below read valueLabels[7].
            for (i in 1..15) {
                if (i == 8) valueLabels.add(ValueLabel("v$i", "[v$i]", true))
                else valueLabels.add(ValueLabel("v$i", "[v$i]", false))
            }
            volumeData = valueLabels[7].value
            requireView().findViewById<TextView>(R.id.tv_f_l_d_volume).text =
                valueLabels[7].label
            volumePopWin = DropDownPopWin(mainActivity, valueLabels, handler, VOLUME)
            volumePopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_volume).rotation = 0F
                    volumePopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_volume).setOnClickListener {
                volumePopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_volume).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化音乐选择弹窗
     */
    private fun initMusicPopWin() {
        try {
            val valueLabels = ArrayList<ValueLabel>()
            // Fifteen songs, each mapped to a code from "ringa" to "ringo". The first entry is
            // selected and becomes musicData.
            valueLabels.add(ValueLabel("北国之春", "ringa", true))
            valueLabels.add(ValueLabel("军港之夜", "ringb"))
            valueLabels.add(ValueLabel("茉莉花", "ringc"))
            valueLabels.add(ValueLabel("绿岛小夜曲", "ringd"))
            valueLabels.add(ValueLabel("同桌的你", "ringe"))
            valueLabels.add(ValueLabel("十五的月亮", "ringf"))
            valueLabels.add(ValueLabel("心愿", "ringg"))
            valueLabels.add(ValueLabel("红梅花儿开", "ringh"))
            valueLabels.add(ValueLabel("生日快乐", "ringi"))
            valueLabels.add(ValueLabel("江南水乡", "ringj"))
            valueLabels.add(ValueLabel("找朋友", "ringk"))
            valueLabels.add(ValueLabel("挪威的森林", "ringl"))
            valueLabels.add(ValueLabel("雨中的节奏", "ringm"))
            valueLabels.add(ValueLabel("字母歌", "ringn"))
            valueLabels.add(ValueLabel("轻音乐", "ringo"))
            musicData = valueLabels[0].value
            requireView().findViewById<TextView>(R.id.tv_f_l_d_music).text =
                valueLabels[0].label
            musicPopWin = DropDownPopWin(mainActivity, valueLabels, handler, MUSIC)
            musicPopWin?.apply {
                setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_music).rotation = 0F
                    musicPopWin?.dismiss()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_music).setOnClickListener {
                musicPopWin?.apply {
                    width = it.width
                    requireView().findViewById<ImageView>(R.id.iv_f_l_d_music).rotation = 180F
                    showAsDropDown(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 设置电子信息列表中的值
     */
    private fun setLedViewData() {
        // Each value falls back to an empty string, so a null udpLed blanks all four info fields.
        requireView().findViewById<TextView>(R.id.tv_f_l_d_led).text = udpLed?.name ?: ""
        requireView().findViewById<TextView>(R.id.tv_f_l_d_ledInfo_sn).text = udpLed?.sn ?: ""
        requireView().findViewById<TextView>(R.id.tv_f_l_d_ledInfo_version).text =
            udpLed?.version ?: ""
        requireView().findViewById<TextView>(R.id.tv_f_l_d_ledInfo_ip).text = udpLed?.ip ?: ""
        requireView().findViewById<LinearLayout>(R.id.ll_f_l_d_typeface).apply {
            // When isAdVersion is true for the screen's version, the typeface checkbox is ticked
            // and the row is shown. Otherwise the checkbox is unticked and the row is hidden.
            if (VersionConsts.isAdVersion(udpLed?.version)) {
                requireView().findViewById<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked =
                    true
                visibility = LinearLayout.VISIBLE
            } else {
                requireView().findViewById<CheckBox>(R.id.cb_f_l_d_use_typeface).isChecked =
                    false
                visibility = LinearLayout.INVISIBLE
            }
        }
    }

    /**
     * 清理所有电子屏数据
     */
    private fun clearLedData() {
        try {
            // Passing an empty list resets everything through setLedList: the list is cleared,
            // udpLed becomes null, the view is blanked and the screen popup is rebuilt with no
            // entries.
            setLedList(ArrayList())
        } catch (e: Exception) {
        }
    }

    /**
     * 刷新方法
     */
    private fun refresh() {
        // The toast only warns. The method does not return here, so clearing and querying still
        // happen without WiFi.
        if (WiFiUtil.getWifiAddress() == "0.0.0.0" || WiFiUtil.getWifiAddress() == null) {
            showToast("当前未连接WIFI！", MyApplication.context)
        }
        // Clearing before the query means screens from the previous scan disappear even if the new
        // scan finds nothing.
        clearLedData()
        mainActivity.queryLed()
    }

}
