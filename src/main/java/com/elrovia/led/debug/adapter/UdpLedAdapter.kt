/*
 * Shows a list of UdpLed devices as cards. Each card shows the device's ip, sn, name, version,
 * gateway, server ip, width and height, plus a label for its dp code and a check icon when isCheck
 * is true. Each card is inflated with the adapter as its click listener. Binding stores the card's
 * position in the view tag, and onClick reads the tag and hands the position to the listener set
 * through setOnItemClickListener. The adapter never changes ledList; it shows whatever the caller
 * holds in that list.
 */
package com.elrovia.led.debug.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.elrovia.led.debug.R
import com.elrovia.led.debug.entity.UdpLed
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener

/**
 * ledList is a public val, so code that receives a position from onItemClick can look up the
 * matching UdpLed through the adapter.
 */
class UdpLedAdapter(val activity: Activity, val ledList: List<UdpLed>) :
    RecyclerView.Adapter<UdpLedAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Stays null until setOnItemClickListener is called; until then, clicks on cards do nothing.
     */
    private var mOnItemClickListener: OnRecyclerViewItemClickListener? = null

    /**
     * 设置点击监听器
     *
     * @param listener 监听器Callback
     */
    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener?) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //获取Item布局，加载到ViewHolder上
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.udp_led_list_item, parent, false)
        //绑定Item的点击事件
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The list read and every assignment are inside the try. An exception at any step
            // skips the steps after it, including the tag assignment at the end, so those views
            // keep values from the card's previous binding.
            val bean = ledList[position]
            holder.ip.text = bean.ip
            holder.sn.text = bean.sn
            holder.name.text = bean.name
            holder.version.text = bean.version
            holder.gateway.text = bean.gateway
            holder.serverIp.text = bean.serverIp
            holder.width.text = bean.width
            holder.height.text = bean.height

            // The icon is set to GONE when isCheck is false, so a recycled card does not keep the
            // icon of the device it showed before.
            if (bean.isCheck) holder.img.visibility = View.VISIBLE
            else holder.img.visibility = View.GONE


            // Maps the dp code to a label: "0" gives 4M, "1" 5M, "2" 6M. Any other code shows no
            // label, so a recycled card does not keep the one it showed before.
            when (bean.dp) {
                "0" -> holder.dp.text = "4M"
                "1" -> holder.dp.text = "5M"
                "2" -> holder.dp.text = "6M"
                else -> holder.dp.text = ""
            }

            // The tag is what onClick reads to find the position, so it must be refreshed on every
            // bind of a reused card.
            holder.itemView.tag = position
        } catch (_: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return ledList.size
    }

    //点击事件
    override fun onClick(v: View) {
        if (mOnItemClickListener != null) {
            // Casts the tag stored by the latest bind. For example, a card last bound at position
            // 2 reports 2 to the listener.
            val position = v.tag as Int
            mOnItemClickListener!!.onItemClick(v, position)
        }
    }

    /**
     * Caches the card's child views once per inflated card, so binding each position only assigns
     * values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mcv: MaterialCardView = view.findViewById(R.id.mcv_u_l_l_item)
        val img: ImageView = view.findViewById(R.id.iv_u_l_l_i_check)
        val ip: TextView = view.findViewById(R.id.tv_u_l_l_i_ip)
        val sn: TextView = view.findViewById(R.id.tv_u_l_l_i_sn)
        val name: TextView = view.findViewById(R.id.tv_u_l_l_i_name)
        val version: TextView = view.findViewById(R.id.tv_u_l_l_i_version)
        val dp: TextView = view.findViewById(R.id.tv_u_l_l_i_dp)
        val width: TextView = view.findViewById(R.id.tv_u_l_l_i_width)
        val height: TextView = view.findViewById(R.id.tv_u_l_l_i_height)
        val gateway: TextView = view.findViewById(R.id.tv_u_l_l_i_gateway)
        val serverIp: TextView = view.findViewById(R.id.tv_u_l_l_i_serverip)
    }
}
