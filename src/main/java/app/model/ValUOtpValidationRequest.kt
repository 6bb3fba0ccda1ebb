/*
 * Carries the mobile number, order id and OTP text for a ValU OTP check, all nullable.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class ValUOtpValidationRequest(
    @c_2("mobileNumber")
    var mobileNumber: String? = null,

    @c_2("orderId")
    var orderId: String? = null,

    @c_2("otp")
    var otp: String? = null
)
