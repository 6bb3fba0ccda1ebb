/*
 * Request body for fetching installment plans. It wraps a ChargeRequest with the customer's mobile
 * number and password.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class SoholaInstallmentPlansRequest(
    @c_2("chargeRequest")
    var chargeRequest: ChargeRequest? = null,
    @c_2("customerMobileNumber")
    var customerMobileNumber: String? = null,
    @c_2("customerPassword")
    var customerPassword: String? = null,
)
