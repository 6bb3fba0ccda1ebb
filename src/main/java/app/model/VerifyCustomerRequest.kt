/*
 * Request body for verifying a valU customer, pairing a ChargeRequest with a
 * ValUCustomerVerificationRequest, both publicly settable.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * chargeRequest defaults to a fresh ChargeRequest instead of null, so a no-argument instance
 * already sends a chargeRequest object; whether two such instances compare equal is decided by
 * ChargeRequest's equals.
 */
class VerifyCustomerRequest(
    chargeRequest: ChargeRequest? = ChargeRequest(),
    valUCustomerVerificationRequest: ValUCustomerVerificationRequest? = null
) {

    @c_2("chargeRequest")
    var chargeRequest: ChargeRequest? = chargeRequest

    @c_2("valUCustomerVerificationRequest")
    var valUCustomerVerificationRequest: ValUCustomerVerificationRequest? = valUCustomerVerificationRequest

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerifyCustomerRequest) return false

        return chargeRequest == other.chargeRequest && valUCustomerVerificationRequest == other.valUCustomerVerificationRequest
    }

    override fun hashCode(): Int {
        var result = chargeRequest?.hashCode() ?: 0
        result = 31 * result + (valUCustomerVerificationRequest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VerifyCustomerRequest(chargeRequest=$chargeRequest, valUCustomerVerificationRequest=$valUCustomerVerificationRequest)"
    }
}
