package com.elrovia.led.debug.util

object MyByteUtil {
    /**
     * XOR of all bytes, as an unsigned byte value.
     */
    fun xorCheckout(bytes: ByteArray): Int {
        var check = 0
        for (b in bytes) {
            check = check xor (b.toInt() and 0xff)
        }
        return check
    }
}
