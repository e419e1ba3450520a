package com.elrovia.led.debug.udp

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.elrovia.led.debug.MyApplication
import com.elrovia.led.debug.udp.handler.MyChannelInitializer
import com.elrovia.led.debug.udp.message.AbstractDownMessage
import com.elrovia.led.debug.util.showToast

import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioDatagramChannel

import kotlin.concurrent.thread

class UdpServer {
    @Volatile
    var channel: Channel? = null
    @Volatile
    private var looper: Looper? = null

    fun startUdpServer(handler: Handler) {
        try {
            Log.i("UDP", "启动UDP服务器")
            start(handler)
        } catch (e: Exception) {
            Log.i("UDP", "启动UDP服务器错误")
        }
    }

    private fun start(handler: Handler) {
        // Netty's sync() calls block, so the server runs on its own thread; failures there are
        // logged and toasted inside it and never reach startUdpServer's catch.
        thread {
            Looper.prepare()
            looper = Looper.myLooper()
            val group = NioEventLoopGroup()
            try {
                val b = Bootstrap()
                b.group(group)
                    .channel(NioDatagramChannel::class.java)
                    .option(ChannelOption.SO_BROADCAST, true)
                    .handler(
                        MyChannelInitializer(handler)
                    )
                // Listens on port 1234 on all interfaces with broadcast enabled;
                // closeFuture().sync() then blocks this thread until close() is called.
                channel = b.bind(1234).sync().channel()
                channel!!.closeFuture().sync()
            } catch (e: Exception) {
                Log.i("UDP", "UDP服务器错误")
                showToast("UDP服务器错误", MyApplication.context)
            } finally {
                Log.i("UDP", "UDP服务器停止")
                group.shutdownGracefully()
                // Looper.loop() blocks after the group is shut down, so this thread stays alive as
                // a Looper thread (an error toast can show) until close() quits it.
                Looper.loop()
            }
        }
    }

    fun close() {
        if (channel != null) {
            channel!!.close()
            channel = null
        }
        looper?.quit()
    }

    /**
     * Dropped silently while the channel is not yet bound or after close().
     */
    fun writeAndFlush(message: AbstractDownMessage) {
        channel?.writeAndFlush(message)
    }
}
