/*
 * Callback pair reporting whether a permission request succeeded or failed.
 */
package com.elrovia.led.debug.interface_

interface PermissionListener {
    fun onSuccess()
    fun onFail()
}
