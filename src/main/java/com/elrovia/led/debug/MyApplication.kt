package com.elrovia.led.debug

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Holds the application context for code that has no activity at hand.
 */
class MyApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
