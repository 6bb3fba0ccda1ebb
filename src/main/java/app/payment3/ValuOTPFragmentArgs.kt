/*
 * Rebuilds the OTP screen's two required arguments from a navigation Bundle. Each key must be
 * present and must hold a non-null value, or fromBundle throws an IllegalArgumentException. It
 * throws an UnsupportedOperationException if the declared type is neither Parcelable nor
 * Serializable.
 */
package app.payment3

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import app.model.TenureList as InstallmentTenure
import app.model.ValUBillData
import java.io.Serializable

data class ValuOTPFragmentArgs(
    val valuBilldata: ValUBillData,
    val tenureList: InstallmentTenure

) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ValuOTPFragmentArgs {
            // The class loader is set before reading, so that get can unparcel the app's own model
            // classes.
            bundle.setClassLoader(ValuOTPFragmentArgs::class.java.getClassLoader())
            val __valuBilldata : ValUBillData?
            if (bundle.containsKey("valuBilldata")) {
                // This checks the declared class, not the stored value. A value of some other type
                // would fail at the cast below with a ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(ValUBillData::class.java) ||
                        Serializable::class.java.isAssignableFrom(ValUBillData::class.java)) {
                    __valuBilldata = bundle.get("valuBilldata") as ValUBillData?
                } else {
                    throw UnsupportedOperationException(ValUBillData::class.java.getName() +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, with a different message from
                // a missing key.
                if (__valuBilldata == null) {
                    throw IllegalArgumentException("Argument \"valuBilldata\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"valuBilldata\" is missing and does not have an android:defaultValue")
            }
            val __tenureList : InstallmentTenure?
            if (bundle.containsKey("tenureList")) {
                if (Parcelable::class.java.isAssignableFrom(InstallmentTenure::class.java) ||
                        Serializable::class.java.isAssignableFrom(InstallmentTenure::class.java)) {
                    // tenureList holds a single tenure, not a list.
                    __tenureList = bundle.get("tenureList") as InstallmentTenure?
                } else {
                    throw UnsupportedOperationException(InstallmentTenure::class.java.getName() +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__tenureList == null) {
                    throw IllegalArgumentException("Argument \"tenureList\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"tenureList\" is missing and does not have an android:defaultValue")
            }
            return ValuOTPFragmentArgs(__valuBilldata, __tenureList)
        }
    }
}
