/*
 * Response to a customer verification call, holding the mobile number and order id privately and
 * the response code and description publicly, all filled from JSON keys of the same names.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class VerifyCustomerResponse(
    mobileNumber: String? = null,
    orderId: String? = null,
    responseCode: String? = null,
    responseDesc: String? = null
) : BaseResponse() {

    @c_2("mobileNumber")
    private var mobileNumber: String? = mobileNumber

    @c_2("orderId")
    private var orderId: String? = orderId

    @c_2("responseCode")
    var responseCode: String? = responseCode

    @c_2("responseDesc")
    var responseDesc: String? = responseDesc

    /**
     * Compares all four fields with null-safe ==, so two instances with every field null are
     * equal; BaseResponse state is not consulted.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerifyCustomerResponse) return false

        return mobileNumber == other.mobileNumber &&
            orderId == other.orderId &&
            responseCode == other.responseCode &&
            responseDesc == other.responseDesc
    }

    /**
     * With every field null, each step adds 0, giving 0.
     */
    override fun hashCode(): Int {
        var result = mobileNumber?.hashCode() ?: 0
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (responseCode?.hashCode() ?: 0)
        result = 31 * result + (responseDesc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VerifyCustomerResponse(mobileNumber=$mobileNumber, orderId=$orderId, responseCode=$responseCode, responseDesc=$responseDesc)"
    }
}
