/*
 * Reads the required "phone" string from a navigation Bundle, so the plans screen gets its phone
 * argument.
 */
package app.payment3

import android.os.Bundle
import androidx.navigation.NavArgs

data class ValuPlansFragmentArgs(
    val phone: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ValuPlansFragmentArgs {
            bundle.setClassLoader(ValuPlansFragmentArgs::class.java.getClassLoader())
            val __phone : String?
            if (bundle.containsKey("phone")) {
                // getString also returns null when the stored value is not a String, so that case
                // ends in the null-value exception.
                __phone = bundle.getString("phone")
                if (__phone == null) {
                    throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            return ValuPlansFragmentArgs(__phone)
        }
    }
}
