/*
 * Registers a system connectivity callback that forwards network availability and loss to one
 * NetworkStateCallback stored in the companion object. start stores the context and callback, then
 * registers. On API 24 and later the default-network callback is used, and earlier versions listen
 * for any cellular or Wi-Fi network.
 */
package app.payment.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.payment.callbacks.NetworkStateCallback

class NetworkMonitor {
    companion object {
        private lateinit var mContext: Context
        lateinit var mCallback: NetworkStateCallback

        fun start(context: Context, callback: NetworkStateCallback) {
            mContext = context
            // mCallback is set before registering because both nested callbacks read it on every
            // event. Reading this lateinit before assignment would throw.
            mCallback = callback
            // Each start adds another registration. All registered callbacks read the shared
            // mCallback, so after a second start every one of them reports to the newest callback.
            registerNetworkCallbacks()
        }

        private fun registerNetworkCallbacks() {
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(AvailableNetworkCallback())
            } else {
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                connectivityManager.registerNetworkCallback(networkRequest, LegacyNetworkCallback())
            }
        }

        class AvailableNetworkCallback : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                mCallback.onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                mCallback.onNetworkLost()
            }
        }

        class LegacyNetworkCallback : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                mCallback.onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                mCallback.onNetworkLost()
            }
        }
    }
}
