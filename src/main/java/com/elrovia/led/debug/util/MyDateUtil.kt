/*
 * Formats a date with a pattern under the device's default locale.
 */
package com.elrovia.led.debug.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MyDateUtil {
    fun formatTime(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
