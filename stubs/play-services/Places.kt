/*
 * Stand-in for the Places SDK's autocomplete (no served version has this API). The search screen
 * is not rebuilt: its intent goes out unanswered, and the place in a result intent comes back.
 */
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    /**
     * This does nothing, while the real call sets up the Places client.
     */
    @JvmStatic fun initialize(context: Context, apiKey: String) = Unit
}
