/* Stand-in for the Places SDK's autocomplete widget (see Places.kt). A result carries its place under "place" and an error under "status". */
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        private val intent = Intent("com.google.android.libraries.places.AUTOCOMPLETE")

        fun setTypeFilter(filter: TypeFilter) = apply { intent.putExtra("typeFilter", filter.name) }
        fun setCountries(countries: List<String>) = apply { intent.putExtra("countries", countries.toTypedArray()) }
        /**
         * The context is unused, while the real builder uses it to target the SDK's own search
         * activity.
         */
        fun build(context: Context): Intent = intent.putExtra("mode", mode.name).putExtra("fields", fields.map { it.name }.toTypedArray())
    }

    @JvmStatic fun getPlaceFromIntent(intent: Intent) = intent.getSerializableExtra("place") as Place
    @JvmStatic fun getStatusFromIntent(intent: Intent) = Status(intent.getStringExtra("status"))
}
