/*
 * On each broadcast it receives, checks the currently active network. It only logs when the
 * network uses Wi-Fi or cellular transport. A toast about a bad network appears only when there is
 * no active network at all. The intent's action and extras are not read.
 */
package com.ixvebex.android.godson.core_business.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R

class IntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network: Network? = connectivityManager.activeNetwork
        if (network != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // If the capabilities cannot be read, nothing is logged or shown.
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    GL.v("IntentReceiver", "连接上了wifi")
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    GL.v("IntentReceiver", "连接上了移动网络")
                }
            }
        } else {
            ToastUtils.show(context.getString(R.string.bad_network))
        }
    }
}
