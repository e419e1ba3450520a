/*
 * Callback contract passing a clicked item's view and its list position.
 */
package com.elrovia.led.debug.interface_

import android.view.View

interface OnRecyclerViewItemClickListener {
    fun onItemClick(view: View, position: Int)
}
