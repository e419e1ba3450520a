/*
 * Chooses the up-message class for a received packet by comparing its begin code with each
 * BeginEnum value in turn and wrapping the buffer in the matching class; five of the seven also
 * get the sender host name. A null or unmatched begin returns null, and build does not call
 * decode.
 */
package com.elrovia.led.debug.udp.message.up

import com.elrovia.led.debug.udp.constant.BeginEnum
import com.elrovia.led.debug.udp.message.AbstractUpMessage
import io.netty.buffer.ByteBuf
import java.net.InetSocketAddress

/**
 * description:响应的时候的工厂
 */
object UpMessageFactory {
    fun build(begin: Int?, buf: ByteBuf?, socketAddress: InetSocketAddress?): AbstractUpMessage? {
        var up: AbstractUpMessage? = null
        if (BeginEnum.QUERY_RESPONSE.value == begin) {
            // hostName can trigger a reverse name lookup, so this may be a name rather than a
            // dotted ip; a null socketAddress passes null.
            up = QueryResponseMessage(buf, socketAddress?.hostName)
        } else if (BeginEnum.WRITE_RESPONSE.value == begin) {
            up = WriteResponseMessage(buf)
        } else if (BeginEnum.UPDATE_CONFIG_RESPONSE.value == begin) {
            up = UpdateConfigResponseMessage(buf)
        } else if (BeginEnum.Version_2019_RESPONSE.value == begin) {
            up = QueryVersion2019ResponseMessage(buf, socketAddress?.hostName)
        } else if (BeginEnum.Version_2021_RESPONSE.value == begin) {
            up = QueryVersion2021ResponseMessage(buf, socketAddress?.hostName)
        } else if (BeginEnum.SEND_TEXT_NO_SN_RESPONSE.value == begin) {
            up = SendTextNoSnMessage(buf, socketAddress?.hostName)
        } else if (BeginEnum.SEND_TEXT_HAS_SN_RESPONSE.value == begin) {
            up = SendTextHasSnMessage(buf, socketAddress?.hostName)
        }
        return up
    }
}
