/*
 * Pairs a display label with a string value and a changeable selected flag.
 */
package com.elrovia.led.debug.entity

data class ValueLabel(
    val label: String,
    val value: String,
    var selected: Boolean = false,
)
