/*
 * One repayment tenure option: month count, admin fees, down payment and emi. It is Serializable
 * for Java serialization, and every field may be null.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

data class TenureList(
    @c_2("tenorMonth")
    var tenorMonth: Int? = null,
    @c_2("adminFees")
    var adminFees: Double? = null,
    @c_2("downPayment")
    var downPayment: Double? = null,
    @c_2("emi")
    var emi: Double? = null
) : Serializable
