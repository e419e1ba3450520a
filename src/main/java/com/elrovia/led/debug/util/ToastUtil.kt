/*
 * Shows a short toast, either as a plain function or as a String extension.
 */
package com.elrovia.led.debug.util

import android.content.Context
import android.widget.Toast

fun showToast(text: String, context: Context) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOn")
fun String.showToast(context: Context) = showToast(this, context)
