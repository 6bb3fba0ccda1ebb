/*
 * Carries the fields of a ValU customer verification call as a Gson-mapped data class.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Money values are Double and tenure is Int. Every field defaults to null, so the request can be
 * built before its values are known.
 */
data class ValUCustomerVerificationRequest(
    @c_2("mobileNumber")
    var mobileNumber: String? = null,

    @c_2("orderId")
    var orderId: String? = null,

    @c_2("adminFees")
    var adminFees: Double? = null,

    @c_2("downPayment")
    var downPayment: Double? = null,

    @c_2("toUAmount")
    var toUAmount: Double? = null,

    @c_2("cashbackAmount")
    var cashbackAmount: Double? = null,

    @c_2("tenure")
    var tenure: Int? = null,

    @c_2("financedAmount")
    var financedAmount: Double? = null
)
