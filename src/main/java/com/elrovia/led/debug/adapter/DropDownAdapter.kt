/*
 * Shows a list of ValueLabel entries as rows in a RecyclerView and marks the selected ones with a
 * visible icon and a highlight text color. onCreateViewHolder inflates each row and registers the
 * adapter itself as the row's click listener. onBindViewHolder writes the row's position into the
 * view tag, and onClick reads that tag back and passes the position to the listener given to
 * setOnItemClickListener. The adapter only reads dataList, so a changed selected flag shows only
 * after that row is bound again.
 */
package com.elrovia.led.debug.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elrovia.led.debug.MyApplication
import com.elrovia.led.debug.R
import com.elrovia.led.debug.entity.ValueLabel
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener

/**
 * 下拉列表适配器
 */
class DropDownAdapter(
    private val activity: Activity,
    private var dataList: ArrayList<ValueLabel>
) : RecyclerView.Adapter<DropDownAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called, and clicks made while it is null are dropped.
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
            LayoutInflater.from(parent.context).inflate(R.layout.drop_down_list_item, parent, false)
        //绑定Item的点击事件
        view.setOnClickListener(this)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is read before the try block, so an index error here is not caught by the
        // handler below.
        val valueLabel = dataList[position]
        try {
            //绑定数据
            holder.itemView.tag = position
            holder.label.text = valueLabel.label

            // Both branches set the icon visibility and the text color, because a reused row keeps
            // whatever its previous binding left behind.
            if (valueLabel.selected) {
                holder.selected.visibility = View.VISIBLE
                holder.label.setTextColor(Color.parseColor("#67ccc4"))
            } else {
                holder.selected.visibility = View.GONE
                holder.label.setTextColor(ContextCompat.getColor(MyApplication.context, R.color.black))
            }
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
            // The tag holds the position from the latest bind. For example, a row last bound at
            // position 3 reports 3 to the listener.
            val position = v.tag as Int
            mOnItemClickListener!!.onItemClick(v, position)
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ly: LinearLayout = view.findViewById(R.id.ly_d_d_l_item)
        val label: TextView = view.findViewById(R.id.tv_d_d_l_i_label)
        val selected: ImageView = view.findViewById(R.id.iv_d_d_l_i_selected)
    }
}
