/*
 * Answers three device-state questions: whether an active network is connected, whether the socket
 * server accepts a TCP connection within 3 seconds, and whether any location provider is on.
 */
package com.belnovio.smarthome.utils.netstate

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import com.belnovio.smarthome.base.ServerSetting
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 网络与定位开关的状态
 */
object NetUtils {

    private const val PING_TIMEOUT_MS = 3000

    /**
     * 当前是否有已连接的网络
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * 服务器是否可达：连得上应用的长连接服务器。会阻塞，不可在主线程调用
     */
    @JvmStatic
    fun ping(): Boolean {
        return try {
            val host = ServerSetting.host("socket-server.example")
            val port = ServerSetting.socketPort("2229").toInt()
            // The socket is closed right after connecting, since only a successful connect
            // matters; a refusal, a timeout or an unknown host all end in IOException and count as
            // unreachable.
            Socket().use { it.connect(InetSocketAddress(host, port), PING_TIMEOUT_MS) }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * 定位是否打开（GPS或网络定位任一即可），扫描wifi需要它
     */
    @JvmStatic
    fun isOpenGps(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
