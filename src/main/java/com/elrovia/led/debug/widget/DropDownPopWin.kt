/*
 * Shows a list of ValueLabel entries in a popup, keeps one entry marked selected and reports taps
 * to a Handler. The constructor inflates the layout, configures the window and passes the initial
 * data to setAdapter, which can be called again to replace the list. A tap clears all selection
 * flags, marks the tapped entry, updates value and posts a Message carrying that entry.
 */
package com.elrovia.led.debug.widget

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrovia.led.debug.MyApplication
import com.elrovia.led.debug.R
import com.elrovia.led.debug.adapter.DropDownAdapter
import com.elrovia.led.debug.entity.ValueLabel
import com.elrovia.led.debug.interface_.OnRecyclerViewItemClickListener
import java.util.ArrayList

class DropDownPopWin(
    val activity: Activity,
    var data: ArrayList<ValueLabel>,
    val handler: Handler,
    val type: Int
) : PopupWindow() {

    /**
     * Holds the value of the selected entry; a null or empty list leaves it unchanged.
     */
    var value = ""
    private val view: View = LayoutInflater.from(activity).inflate(R.layout.drop_down_box_content, null)
    private val list: RecyclerView = view.findViewById(R.id.rv_d_d_b_c_list)

    init {
        contentView = view
        // PopupWindow sizes are in pixels, so this height does not scale with screen density.
        height = 550
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.TRANSPARENT))
        animationStyle = R.style.PopupWindowVertical
        list.layoutManager = LinearLayoutManager(MyApplication.context)
        setAdapter(data)
    }

    fun setAdapter(dataList: ArrayList<ValueLabel>?) {
        if (dataList != null && dataList.isNotEmpty()) {
            try {
                // Replacing data here keeps the click listener and clearSelection working on the
                // new list.
                data = dataList
                // Select the first entry when nothing is selected yet
                if (!isSelected(dataList)) {
                    data[0].selected = true
                }
                // Cannot fail after the step above; if several entries are selected, the first one
                // in list order wins.
                value = data.first { it.selected }.value
                val adapter = DropDownAdapter(activity, data)
                list.adapter = adapter
                adapter.setOnItemClickListener(object : OnRecyclerViewItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        try {
                            // Clearing first keeps exactly one entry selected after a tap.
                            clearSelection()
                            value = data[position].value
                            data[position].selected = true
                            // The message is posted before the list redraws.
                            sendData(data[position])
                            adapter.notifyDataSetChanged()
                        } catch (e: Exception) {
                        }
                    }
                })
            } catch (e: Exception) {
            }
        } else {
            // An empty adapter blanks the list, but data still holds the previous entries.
            list.adapter = DropDownAdapter(activity, arrayListOf())
        }
    }

    /**
     * Scans the whole list and returns true if any entry is selected.
     */
    private fun isSelected(dataList: ArrayList<ValueLabel>): Boolean {
        var isSelected = false
        for (label in dataList) {
            if (label.selected) {
                isSelected = true
            }
        }
        return isSelected
    }

    private fun clearSelection() {
        for (i in data.indices) {
            data[i].selected = false
        }
    }

    private fun sendData(data: ValueLabel) {
        val message = Message()
        // Receivers read the entry from the "value" and "label" keys and can branch on what.
        message.what = type
        val bundle = Bundle()
        bundle.putString("value", data.value)
        bundle.putString("label", data.label)
        message.data = bundle
        handler.sendMessage(message)
    }
}
