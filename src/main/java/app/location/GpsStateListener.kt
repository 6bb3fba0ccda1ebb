/*
 * The IntentSender it receives may be null, as the parameter type allows.
 */
package app.location

import android.content.IntentSender

/** Told when the location settings must be changed before updates can start. */
interface GpsStateListener {
    fun onResolutionRequired(intentSender: IntentSender?)
}
