/*
 * Rebuilds the plans screen's arguments from a Bundle, reversing what
 * ForsaCustomerNumberFragmentDirections writes. If either key is missing or holds null, it throws
 * IllegalArgumentException, so a returned instance always has both values.
 */
package app.payment3

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import app.model.ForsaPlansBundle
import java.io.Serializable

data class ForsaPlansFragmentArgs(
  val phone: String,
  val forsaPlansBundle: ForsaPlansBundle
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ForsaPlansFragmentArgs {
      // Setting the class loader lets app classes stored in the bundle be unmarshalled when they
      // are read.
      bundle.classLoader = ForsaPlansFragmentArgs::class.java.classLoader
      val __phone : String?
      if (bundle.containsKey("phone")) {
        __phone = bundle.getString("phone")
        if (__phone == null) {
          throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
      }
      val __forsaPlansBundle : ForsaPlansBundle?
      if (bundle.containsKey("forsaPlansBundle")) {
        if (Parcelable::class.java.isAssignableFrom(ForsaPlansBundle::class.java) ||
            Serializable::class.java.isAssignableFrom(ForsaPlansBundle::class.java)) {
          // bundle.get returns the value whether it was stored as a parcelable or a serializable,
          // so one read covers both.
          __forsaPlansBundle = bundle.get("forsaPlansBundle") as ForsaPlansBundle?
          if (__forsaPlansBundle == null) {
            throw IllegalArgumentException("Argument \"forsaPlansBundle\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(ForsaPlansBundle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"forsaPlansBundle\" is missing and does not have an android:defaultValue")
      }
      // Both locals are proven non-null by the checks above.
      return ForsaPlansFragmentArgs(__phone, __forsaPlansBundle)
    }
  }
}
