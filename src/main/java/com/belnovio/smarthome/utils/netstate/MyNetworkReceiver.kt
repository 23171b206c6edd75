/*
 * Tracks connectivity and writes the result into the shared YaNetwork.isOnline flag. Below API 21,
 * each broadcast reads the active network and sets the flag at once. From API 21, the first
 * broadcast on an instance registers a ConnectivityManager callback that keeps updating the flag,
 * and later broadcasts do nothing. Availability sets the flag true only when isNetworkAvailable
 * finds a connected network, while loss, losing and unavailable events set it false.
 */
package com.belnovio.smarthome.utils.netstate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log

@Deprecated(message = "更换方案")
class MyNetworkReceiver : BroadcastReceiver() {
    /**
     * Set before the callback is registered, so this instance registers only one callback however
     * many broadcasts it receives.
     */
    var requestNetwork = false
    val yaNetwork = YaNetwork

    override fun onReceive(context: Context, intent: Intent) {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            val netWorkInfo = connMgr.activeNetworkInfo
            // A null activeNetworkInfo counts as offline. Any available type sets the flag true,
            // but only wifi and mobile get their own log line.
            if (netWorkInfo?.isAvailable == true) {
                if (netWorkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    Log.e("NETSTATUE", "当前网络状态为-wifi")
                } else if (netWorkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    Log.e("NETSTATUE", "当前网络状态为-mobile")
                }
                yaNetwork.isOnline = true
            } else {
                Log.e("NETSTATUE", "无网络连接")
                yaNetwork.isOnline = false
            }
        } else {
            if (connMgr != null && !requestNetwork) {
                requestNetwork = true
                // The request is built with no extra criteria.
                connMgr.requestNetwork(
                    NetworkRequest.Builder().build(),
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            super.onAvailable(network)
                            Log.e("lzp", "--onAvailable")
                            // onAvailable never clears the flag, so if no network reports
                            // connected, isOnline keeps its previous value.
                            if (isNetworkAvailable(context)) {
                                yaNetwork.isOnline = true
                            }
                        }

                        override fun onLost(network: Network) {
                            super.onLost(network)
                            Log.e("lzp", "onLost")
                            yaNetwork.isOnline = false
                        }

                        // Link and capability changes are only logged and leave isOnline
                        // unchanged.
                        override fun onLinkPropertiesChanged(
                            network: Network,
                            linkProperties: LinkProperties
                        ) {
                            super.onLinkPropertiesChanged(network, linkProperties)
                            Log.e("lzp", "onLinkPropertiesChanged")
                        }

                        override fun onCapabilitiesChanged(
                            network: Network,
                            networkCapabilities: NetworkCapabilities
                        ) {
                            super.onCapabilitiesChanged(network, networkCapabilities)
                            Log.e("lzp", "onCapabilitiesChanged")

                        }

                        override fun onLosing(network: Network, maxMsToLive: Int) {
                            super.onLosing(network, maxMsToLive)
                            Log.e("lzp", "onLosing")
                            yaNetwork.isOnline = false
                        }

                        override fun onUnavailable() {
                            super.onUnavailable()
                            Log.e("lzp", "onUnavailable")
                            yaNetwork.isOnline = false
                        }
                    })
            }

        }

    }

    /**
     * 判断网络是否有效
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Scans every network known to the manager, not just the one passed to the callback, and
        // returns true at the first connected one. A null or empty array gives false.
        val info = connectivity.allNetworkInfo
        if (info != null) {
            for (i in info.indices) {
                if (info[i].isConnected) {
                    return true
                }
            }
        }
        return false
    }
}
