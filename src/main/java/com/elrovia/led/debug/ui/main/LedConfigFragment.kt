/*
 * Drives a screen that finds LED displays on the phone's Wi-Fi network and rewrites one display's
 * network and display settings. Loading or pulling to refresh shows the phone's Wi-Fi address and
 * gateway, empties the form and list, and asks MainActivity to query for displays. setLedList
 * takes a list of displays and shows it in a two-column grid. Tapping an entry remembers that
 * display and its current IP, fills the form and the three spinners, and marks only that entry
 * checked. The modify button validates the form and sends the new settings through
 * UdpController.config, addressed to the remembered IP. clearLedData drops the selection, so after
 * every refresh or search a display must be tapped again before it can be modified.
 */
package com.elrovia.led.debug.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.hutool.core.lang.Validator
import com.google.android.material.card.MaterialCardView
import com.elrovia.led.debug.MainActivity
import com.elrovia.led.debug.MyApplication
import com.elrovia.led.debug.R
import com.elrovia.led.debug.adapter.UdpLedAdapter
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener
import com.elrovia.led.debug.udp.controller.UdpController
import com.elrovia.led.debug.util.WiFiUtil
import com.elrovia.led.debug.util.showToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class LedConfigFragment : Fragment() {

    /**
     * Backs the grid adapter; setLedList, clearLedData and the item tap only change its contents
     * in place, so the adapter keeps reading this same list object.
     */
    var udpLedList = ArrayList<UdpLed>()//灯列表

    /**
     * These three hold the chosen spinner positions as strings (dp 0–2, lightMode 0–1, light
     * 0–16); null means no display is loaded into the form, and updateLedConfig rejects that.
     */
    var dp: String? = null//点频
    var lightMode: String? = null//亮度模式
    var light: String? = null//亮度
    var adapter: UdpLedAdapter? = null//灯列表适配器
    /**
     * Set together with oldIp by an item tap and cleared together with it by clearLedData;
     * updateLedConfig checks only oldIp and then dereferences this record, so the two must stay
     * paired.
     */
    var updateLedConfig: UdpLed? = null//待修改灯
    var oldIp: String? = null//待修改灯IP
    /**
     * Assigned in onViewCreated before init runs, because refresh inside init calls queryLed on
     * it.
     */
    lateinit var mainActivity: MainActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_led_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            // The cast ties this fragment to MainActivity; under any other host activity it throws
            // here.
            mainActivity = requireActivity() as MainActivity
            init()
        } else {
            showToast("初始化页面失败！", MyApplication.context)
        }
    }

    fun init() {
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh_f_l_c)
            .setOnRefreshListener {
                // The refresh indicator is closed as soon as refresh returns, not when setLedList
                // later delivers displays.
                refresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh_f_l_c).finishRefresh()
            }

        //查找电子屏
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_c_find_led).setOnClickListener {
            // A null broadcast address is taken to mean no usable network; the form is cleared in
            // both branches, but only a present broadcast address triggers a new query.
            if (WiFiUtil.broadcast == null) {
                clearLedData()
                showToast("请打开WiFi，连入电子屏所在局域网！", MyApplication.context)
            } else {
                clearLedData()
                mainActivity.queryLed()
            }
        }

        //修改电子屏
        requireView().findViewById<MaterialCardView>(R.id.mcv_f_l_c_ud).setOnClickListener {
            updateLedConfig()
        }

        // Runs one query as soon as the view is first set up.
        refresh()
    }

    /**
     * 设置灯列表
     */
    fun setLedList(list: ArrayList<UdpLed>) {
        // clearLedData already empties udpLedList; the entries are then copied in one by one so
        // the list keeps its identity instead of being replaced.
        clearLedData()
        udpLedList.clear()
        for (led in list) {
            udpLedList.add(led)
        }
        showUdpLedList()
    }

    /**
     * 灯列表的显示
     */
    private fun showUdpLedList() {
        // Each call installs a fresh two-column GridLayoutManager and a new adapter bound to
        // udpLedList; the outer try drops any failure, such as requireView throwing once the view
        // is gone.
        try {
            requireView().findViewById<RecyclerView>(R.id.rv_f_l_c_udp_ledlist)
            .layoutManager =
            GridLayoutManager(MyApplication.context, 2)
            adapter =
            UdpLedAdapter(requireActivity(), udpLedList)
            requireView().findViewById<RecyclerView>(R.id.rv_f_l_c_udp_ledlist).adapter =
            adapter
            adapter?.setOnItemClickListener(object : OnRecyclerViewItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            try {
                updateLedConfig = null
                val led = udpLedList[position]
                updateLedConfig = led
                oldIp = led.ip
                requireView().findViewById<TextView>(R.id.tv_f_l_c_ud_sn).text = led.sn
                // autoConfigIp may put a different IP and gateway on the phone's subnet into the
                // form, so the IP field can differ from oldIp before the user edits anything.
                autoConfigIp(led.ip, led.gateway)
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_serverip).setText(led.serverIp)
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_name).setText(led.name)
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_width).setText(led.width)
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_height).setText(led.height)
                // toInt throws on a non-numeric value; the empty catch then ends the fill there,
                // leaving the fields set so far and the checked marks unchanged while
                // updateLedConfig and oldIp are already set.
                initDP(led.dp.toInt())
                initLightMode(led.lightMode.toInt())
                initLight(led.light.toInt())
                // Rebuilds the list with copies so only the tapped screen has isCheck = true and
                // every other entry is reset to false. The list is cleared and refilled in place,
                // so udpLedList stays the same object that was handed to UdpLedAdapter.
                val tempLists = ArrayList<UdpLed>()
                for (l in udpLedList) {
                tempLists.add(l)
                }
                udpLedList.clear()
                for (i in tempLists.indices) {
                val tempLed = tempLists[i]
                if (i == position) {
                udpLedList.add(tempLed.copy(isCheck = true))
                } else {
                udpLedList.add(tempLed.copy(isCheck = false))
                }
                }
                adapter?.notifyDataSetChanged()
            } catch (_: Exception) {
            }
            }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * 点频初始化
     */
    private fun initDP(inputValue: Int) {
        var input = inputValue
        // Only 0 (4M), 1 (5M) and 2 (6M) exist. Any other value is shown and stored as 0.
        if (input < 0 || input >= 3) {
            input = 0
        }//限制范围，方式越界
        // A new adapter is built on every tap because clearLedData detaches the adapters of all
        // three spinners.
        val adapter = ArrayAdapter(
            MyApplication.context,
            R.layout.simple_spinner_item,
            arrayOf(
                "4M",
                "5M",
                "6M"
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_dp).setAdapter(adapter)
        // dp is written before setSelection and the listener is attached afterwards, so it matches
        // the shown position even if the user never touches the spinner.
        dp = input.toString()
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_dp).setSelection(input, true)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_dp)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    dp = position.toString()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    /**
     * 亮度模式初始化
     */
    private fun initLightMode(inputValue: Int) {
        var input = inputValue
        // Position 0 is manual and 1 automatic; any other reported value falls back to manual.
        if (input != 0 && input != 1) {
            input = 0
        }//限制范围，方式越界
        val adapter = ArrayAdapter(
            MyApplication.context,
            R.layout.simple_spinner_item,
            arrayOf(
                "手动",
                "自动"
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_lightMode).setAdapter(adapter)
        lightMode = input.toString()
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_lightMode)
            .setSelection(input, true)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_lightMode)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    lightMode = position.toString()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    /**
     * 亮度初始化
     */
    private fun initLight(inputValue: Int) {
        var input = inputValue
        // Labels run downward, so the stored value equals the position but the text shows 17 minus
        // it: a display reporting 3 shows 14级, and 17 or more falls back to 0, shown as 17级.
        if (input < 0 || input >= 17) {
            input = 0
        }//限制范围，方式越界
        val adapter = ArrayAdapter(
            MyApplication.context,
            R.layout.simple_spinner_item,
            arrayOf(
                "17级",
                "16级",
                "15级",
                "14级",
                "13级",
                "12级",
                "11级",
                "10级",
                "9级",
                "8级",
                "7级",
                "6级",
                "5级",
                "4级",
                "3级",
                "2级",
                "1级"
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_light).setAdapter(adapter)
        light = input.toString()
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_light).setSelection(input, true)
        requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_light)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    light = position.toString()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    /**
     * 修改灯
     */
    private fun updateLedConfig() {
        // The checks run in order and stop at the first failure with a toast; a missing broadcast
        // address also wipes the form.
        if (WiFiUtil.broadcast == null) {
            clearLedData()
            showToast("请打开WiFi，连入电子屏所在局域网！", MyApplication.context)
            return
        }
        if (udpLedList.size < 1) {
            showToast("请先查找电子屏", MyApplication.context)
            return
        }
        // oldIp is non-null only after a tap, so passing this check is what lets updateLedConfig
        // be dereferenced with !! below.
        if (oldIp == null) {
            showToast("请选择待修改电子屏", MyApplication.context)
            return
        } else {
            val sn =
                requireView().findViewById<TextView>(R.id.tv_f_l_c_ud_sn).text.toString()
            val ip =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).text.toString()
            val gateway =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).text.toString()
            val serverIp =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_serverip).text.toString()
            val name =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_name).text.toString()
            val width =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_width).text.toString()
            val height =
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_height).text.toString()
            // Only the three addresses are format-checked with hutool's Validator.isIpv4; name,
            // width and height need only be non-empty, and width and height are sent exactly as
            // typed.
            if (ip.isEmpty()) {
                showToast("IP不能为空", MyApplication.context)
                return
            } else if (!Validator.isIpv4(ip)) {
                showToast("IP地址格式错误！", MyApplication.context)
                return
            }
            if (gateway.isEmpty()) {
                showToast("网关不能为空", MyApplication.context)
                return
            } else if (!Validator.isIpv4(gateway)) {
                showToast("网关地址格式错误！", MyApplication.context)
                return
            }
            if (serverIp.isEmpty()) {
                showToast("服务器地址不能为空", MyApplication.context)
                return
            } else if (!Validator.isIpv4(serverIp)) {
                showToast("服务器地址格式错误！", MyApplication.context)
                return
            }
            if (name.isEmpty()) {
                showToast("电子屏名称不能为空", MyApplication.context)
                return
            }
            if (width.isEmpty()) {
                showToast("电子屏宽度不能为空", MyApplication.context)
                return
            }
            if (height.isEmpty()) {
                showToast("电子屏长度不能为空", MyApplication.context)
                return
            }
            if (dp == null) {
                showToast("点频配置出错", MyApplication.context)
                return
            }
            if (lightMode == null) {
                showToast("亮度模式配置出错", MyApplication.context)
                return
            }
            if (light == null) {
                showToast("亮度配置出错", MyApplication.context)
                return
            }
            // sourceIp, originData and version are carried over from the tapped record, and
            // everything else comes from the form and spinners; the arguments are positional, so
            // their order must match UdpLed's constructor.
            val led = UdpLed(
                updateLedConfig!!.sourceIp, ip, sn, name, width, height,
                gateway, serverIp, false, updateLedConfig!!.originData,
                updateLedConfig!!.version, dp!!, lightMode!!, light!!
            )
            // Writes the assembled config to logcat under tag 111 before sending.
            Log.d("111", led.toString())
            // Addressed to oldIp, the address the display reported, rather than the new ip typed
            // into the form.
            UdpController.config(oldIp!!, led)
        }
    }

    /**
     * 清除页面数据
     */
    fun clearLedData() {
        // Detaching the spinner adapters empties them until the next tap rebuilds them; if
        // requireView throws, the catch skips everything, leaving the fields and list untouched.
        try {
            requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_dp)
                .setAdapter(null)
            requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_light)
                .setAdapter(null)
            requireView().findViewById<Spinner>(R.id.s_f_l_c_ud_lightMode)
                .setAdapter(null)
            requireView().findViewById<TextView>(R.id.tv_f_l_c_ud_sn).text = ""
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText("")
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText("")
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_serverip).setText("")
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_name).setText("")
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_width).setText("")
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_height).setText("")
            dp = null
            lightMode = null
            light = null
            oldIp = null
            updateLedConfig = null
            udpLedList.clear()
            adapter?.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * 电子屏待配置IP自动配置
     */
    private fun autoConfigIp(ip: String, gateway: String) {
        //获取WiFi模块IP地址
        //如果WiFi地址网段前三位和待配置设备IP前三位一致，则无需修改
        //如果WiFi地址网段前三位和待配置设备IP前三位不一致，则需要修改第四位
        try {
            val wifiIp = WiFiUtil.getWifiAddress()
            // A null, empty or all-zero address is treated as no Wi-Fi link, and the device's own
            // values are shown unchanged.
            if (wifiIp != null && wifiIp != "" && wifiIp != "0.0.0.0") {
                val wifiIps = wifiIp.split(".")
                val configIps = ip.split(".")
                if (wifiIps.isNotEmpty()) {
                    if (configIps.isNotEmpty() && wifiIps.size == 4 && configIps.size == 4) {
                        if (configIps[0] == wifiIps[0]
                            && configIps[1] == wifiIps[1]
                            && configIps[2] == wifiIps[2]//待配置IP和WiFi模块在同一局域网，无需修改
                        ) {
                            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(ip)
                            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(gateway)
                        } else {
                            val one = wifiIps[0]
                            val two = wifiIps[1]
                            val three = wifiIps[2]
                            // A new number is drawn on every tap, so tapping the same display
                            // twice can suggest different addresses.
                            val four = (50..200).random()
                            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(
                                "$one.$two.$three.$four"
                            )
                            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(
                                "$one.$two.$three.1"
                            )//不同局域网，智能修改IP地址前三位，随机修改第四位IP地址
                        }
                    } else {
                        // Any address that does not split into exactly four parts is shown as
                        // reported.
                        requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(ip)
                        requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(gateway)
                    }
                } else {
                    requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(ip)
                    requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(gateway)
                }
            } else {
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(ip)
                requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(gateway)
            }
        } catch (_: Exception) {
            // Any exception during the comparison falls back to the reported IP and gateway.
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_ip).setText(ip)
            requireView().findViewById<EditText>(R.id.et_f_l_c_ud_gateway).setText(gateway)
        }
    }

    /**
     * 刷新页面
     */
    private fun refresh() {
        if (WiFiUtil.getWifiAddress() != "0.0.0.0" && WiFiUtil.getWifiAddress() != null) {
            requireView().findViewById<TextView>(R.id.tv_f_l_c_mobileIP).text =
                WiFiUtil.getWifiAddress()
            requireView().findViewById<TextView>(R.id.tv_f_l_c_mobileGateway).text =
                WiFiUtil.getWifiGateway()
        } else {
            requireView().findViewById<TextView>(R.id.tv_f_l_c_mobileIP).text = "未连接WIFI"
            requireView().findViewById<TextView>(R.id.tv_f_l_c_mobileGateway).text = ""
        }
        // Unlike the find button, this queries without checking WiFiUtil.broadcast first.
        clearLedData()
        mainActivity.queryLed()
    }
}
