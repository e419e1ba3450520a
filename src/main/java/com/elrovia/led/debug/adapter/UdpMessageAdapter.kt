/*
 * Shows a log of UdpMessage entries as rows, each with a bracketed header holding the time and
 * sender ip, and the message text. Entries of type SendMessage are marked with "->" and one header
 * color; every other type gets "<-" and a second color. Each row registers the adapter as its
 * click listener. onClick reads the position stored in the row's tag and passes it to the listener
 * set through setOnItemClickListener.
 */
package com.elrovia.led.debug.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrovia.led.debug.R
import com.elrovia.led.debug.constant.ResponseTypeEnum
import com.elrovia.led.debug.entity.UdpMessage
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener

class UdpMessageAdapter(
    private val activity: Activity,
    private var dataList: ArrayList<UdpMessage>
) : RecyclerView.Adapter<UdpMessageAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; onClick checks it first and drops the click
     * while it is null.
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
            LayoutInflater.from(parent.context).inflate(R.layout.udp_message_list_item, parent, false)
        //绑定Item的点击事件
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is read outside the try, so an out-of-range position is not caught by the
        // handler below.
        val bean = dataList[position]
        try {
            holder.message.text = bean.message
            // The header is built from the same fields in both branches; only the arrow and the
            // color differ. For a SendMessage with time T and senderIp S, the header reads "[T ->
            // S]". For any other type it reads "[T <- S]".
            if (bean.type == ResponseTypeEnum.SendMessage) {
                holder.date_ip.text = "[${bean.time} -> ${bean.senderIp}]"
                holder.date_ip.setTextColor(Color.parseColor("#fc5531"))
            } else {
                holder.date_ip.text = "[${bean.time} <- ${bean.senderIp}]"
                holder.date_ip.setTextColor(Color.parseColor("#028102"))
            }
            // Stores the position for onClick.
            holder.itemView.tag = position
        } catch (_: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * item的点击事件回调
     *
     * @param v view
     */
    override fun onClick(v: View) {
        if (mOnItemClickListener != null) {
            // Casts the tag written by the latest bind. For example, a row last bound at position
            // 5 reports 5 to the listener.
            val position = v.tag as Int
            mOnItemClickListener!!.onItemClick(v, position)
        }
    }

    /**
     * Finds the row's views once when the row is inflated; binding then only sets their text and
     * colors.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ly: LinearLayout = view.findViewById(R.id.ly_u_m_l_item)
        val date_ip: TextView = view.findViewById(R.id.tv_u_m_l_i_date_ip)
        val message: TextView = view.findViewById(R.id.tv_u_m_l_i_message)
    }
}
