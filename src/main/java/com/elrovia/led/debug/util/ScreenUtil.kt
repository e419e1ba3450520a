/*
 * Reads the display height in pixels from the application context's resources.
 */
package com.elrovia.led.debug.util

import com.elrovia.led.debug.MyApplication

object ScreenUtil {
    fun getWindowsHeight(): Int = MyApplication.context.resources.displayMetrics.heightPixels
}
