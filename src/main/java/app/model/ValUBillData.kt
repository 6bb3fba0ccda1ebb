/*
 * Carries a bill's OTP value, fee and amount figures, tenure, mobile number and order reference,
 * mapped by Gson through the given keys and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the eleven fields in the same declaration order,
 * so both must change together; Android rebuilds instances through CREATOR.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

data class ValUBillData(
    @c_2("otpValue")
    var otpValue: String? = null,
    @c_2("adminFees")
    var adminFees: Double? = null,
    @c_2("cashbackAmount")
    var cashbackAmount: Double? = null,
    @c_2("downPayment")
    var downPayment: Double? = null,
    @c_2("emi")
    var emi: Double? = null,
    @c_2("financedAmount")
    var financedAmount: Double? = null,
    @c_2("interestRate")
    var interestRate: Double? = null,
    @c_2("tenure")
    var tenure: Int? = null,
    @c_2("toUAmount")
    var toUAmount: Double? = null,
    @c_2("mobileNumber")
    var mobileNumber: String? = null,
    @c_2("orderRefNo")
    var orderRefNo: String? = null
) : Parcelable {

    /**
     * Nullable numbers go through readValue, which restores a null written by writeValue as null
     * rather than zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Swapping two Double writes here without matching the reads would silently exchange their
     * values on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(otpValue)
        parcel.writeValue(adminFees)
        parcel.writeValue(cashbackAmount)
        parcel.writeValue(downPayment)
        parcel.writeValue(emi)
        parcel.writeValue(financedAmount)
        parcel.writeValue(interestRate)
        parcel.writeValue(tenure)
        parcel.writeValue(toUAmount)
        parcel.writeString(mobileNumber)
        parcel.writeString(orderRefNo)
    }

    /**
     * Returns 0 since no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ValUBillData> {
        override fun createFromParcel(parcel: Parcel): ValUBillData {
            return ValUBillData(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<ValUBillData?> {
            return arrayOfNulls(size)
        }
    }
}
