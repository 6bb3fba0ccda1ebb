/* Stand-in for the Places SDK's autocomplete mode (see Places.kt). */
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { OVERLAY, FULLSCREEN }
