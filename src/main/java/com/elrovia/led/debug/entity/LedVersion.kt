/*
 * Holds a screen's IP, serial number and version; every field may be null.
 */
package com.elrovia.led.debug.entity

data class LedVersion(
    val ip: String?,
    val sn: String?,
    val version: String?,
)
