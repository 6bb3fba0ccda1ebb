/*
 * Receives each fix, which may be null, and provider status changes as two strings.
 */
package app.location

import android.location.Location

/** Told by a location provider of each new fix. */
interface LocationListener {
    fun onLocationChanged(lastLocation: Location?)
    fun onStatusChanged(s: String?, s2: String?)
}
