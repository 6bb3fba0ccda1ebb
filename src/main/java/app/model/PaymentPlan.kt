/*
 * Describes one payment plan read from JSON, and lets it pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle thirteen fields. accountType is not
 * among them, so a plan rebuilt from a parcel has accountType null.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

class PaymentPlan() : Parcelable {

    @c_2("accountType")
    var accountType: AccountType2? = null

    @c_2("rate")
    var rate: Double? = 0.0

    @c_2("id")
    var paymentPlanId: Int = 0

    @c_2("nameAR")
    var nameAr: String? = null

    @c_2("nameEN")
    var nameEn: String? = null

    @c_2("noOfMonths")
    var noOfMonths: Int = 0

    @c_2("merchantProfileCode")
    var merchantProfileCode: String? = null

    @c_2("minAmount")
    var minAmount: Double? = null
    @c_2("maxAmount")
    var maxAmount: Double? = null
    @c_2("startDate")
    var startDate: Long? = null
    @c_2("endDate")
    var endDate: Long? = null

    @c_2("online")
    var online: Boolean = false
    @c_2("type")
    var type: String? = null
    @c_2("upfrontFees")
    var upfrontFees: Double? = null

    /**
     * A Parcel keeps values by position, not by name. So each read here must match the write at
     * the same step in writeToParcel, and a field added to one but not the other shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this() {
        paymentPlanId = parcel.readInt()
        nameAr = parcel.readString()
        nameEn = parcel.readString()
        // Nullable numbers go through readValue and writeValue, so a null survives the round trip.
        // as? gives null if the stored value has another type.
        rate = parcel.readValue(Double::class.java.classLoader) as? Double
        noOfMonths = parcel.readInt()
        merchantProfileCode = parcel.readString()
        minAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        maxAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        startDate = parcel.readValue(Long::class.java.classLoader) as? Long
        endDate = parcel.readValue(Long::class.java.classLoader) as? Long
        // online is written as one byte, 1 or 0. Any nonzero byte reads back as true.
        online = parcel.readByte() != 0.toByte()
        type = parcel.readString()
        upfrontFees = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(paymentPlanId)
        writeString(nameAr)
        writeString(nameEn)
        writeValue(rate)
        writeInt(noOfMonths)
        writeString(merchantProfileCode)
        writeValue(minAmount)
        writeValue(maxAmount)
        writeValue(startDate)
        writeValue(endDate)
        writeByte(if (online) 1 else 0)
        writeString(type)
        writeValue(upfrontFees)
    }

    /**
     * The companion object is named CREATOR so that it appears as the static CREATOR field that
     * Android looks up to rebuild a PaymentPlan.
     */
    companion object CREATOR : Parcelable.Creator<PaymentPlan> {
        override fun createFromParcel(parcel: Parcel): PaymentPlan {
            return PaymentPlan(parcel)
        }

        /**
         * Returns an array of nulls of the given size for the caller to fill.
         */
        override fun newArray(size: Int): Array<PaymentPlan?> {
            return arrayOfNulls(size)
        }
    }
}
