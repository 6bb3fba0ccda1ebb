/*
 * Rebuilds the address book fragment's navigation arguments from a Bundle. It reads an optional
 * "addedAddress" entry, which is null when the key is absent.
 */
package app.addressbook.list

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import app.model.DeliveryAddress as Address2
import java.io.Serializable

data class MyAddressBookFragmentArgs(val addedAddress: Address2? = null) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyAddressBookFragmentArgs {
            // The class loader is set before any read, so that parcelled app classes can be
            // unmarshalled.
            bundle.classLoader = MyAddressBookFragmentArgs::class.java.classLoader
            val __addedAddress : Address2?
            if (bundle.containsKey("addedAddress")) {
                // This runtime check throws UnsupportedOperationException unless the address type
                // is Parcelable or Serializable.
                if (Parcelable::class.java.isAssignableFrom(Address2::class.java) || Serializable::class.java.isAssignableFrom(Address2::class.java)) {
                    __addedAddress = bundle.get("addedAddress") as Address2?
                } else {
                    throw UnsupportedOperationException(Address2::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __addedAddress = null
            }
            return MyAddressBookFragmentArgs(__addedAddress)
        }
    }
}
