/*
 * Two calls: one when the network appears and one when it goes.
 */
package app.payment.callbacks

/** Told by NetworkMonitor when the device's network comes and goes. */
interface NetworkStateCallback {
    fun onNetworkAvailable()
    fun onNetworkLost()
}
