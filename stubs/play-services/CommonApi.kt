/* Stand-in for play-services-base's API client and errors (see Location.kt). The client connects to nothing. */
package com.google.android.gms.common.api

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult

object CommonStatusCodes { const val RESOLUTION_REQUIRED = 6 }

open class ApiException(val statusCode: Int) : Exception("status $statusCode")

class ResolvableApiException(val resolution: PendingIntent) : ApiException(CommonStatusCodes.RESOLUTION_REQUIRED)

class Status(val statusMessage: String?)

class Api

class GoogleApiClient private constructor() {
    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    interface OnConnectionFailedListener { fun onConnectionFailed(p0: ConnectionResult) }

    /**
     * Callbacks, listeners and APIs are all dropped, while the real builder keeps them for
     * connecting.
     */
    class Builder(context: Context) {
        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = this
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this
        fun addApi(api: Api) = this
        fun build() = GoogleApiClient()
    }
}
