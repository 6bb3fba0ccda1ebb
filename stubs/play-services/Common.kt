/* Stand-in for play-services-base's availability check (see Location.kt): the stand-ins are always there. */
package com.google.android.gms.common

import android.content.Context

class ConnectionResult {
    companion object { const val SUCCESS = 0 }
}

class GoogleApiAvailability private constructor() {
    /**
     * Always SUCCESS, unlike the real device check.
     */
    fun isGooglePlayServicesAvailable(context: Context?) = ConnectionResult.SUCCESS

    companion object {
        @JvmStatic fun getInstance() = GoogleApiAvailability()
    }
}
