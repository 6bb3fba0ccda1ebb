/*
 * Clears the library's private preferences file. apply writes asynchronously, so the clear may
 * finish after the call returns.
 */
package util

import android.content.Context

/** The library's own saved preferences. */
object PreferenceUtils {
    private const val FILE = "app.payment"

    /** Forgets everything the library saved, as after a cancelled card payment. */
    fun clearData(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply()
}
