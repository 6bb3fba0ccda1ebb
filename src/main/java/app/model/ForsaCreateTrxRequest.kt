/*
 * Request body for creating a Forsa transaction, carrying a ChargeRequest, the customer's mobile
 * number and a payment id. Every field is private, so callers set values only through the
 * constructor, and Gson, whose annotations the fields carry, reads them by reflection.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class ForsaCreateTrxRequest(
    chargeRequest: ChargeRequest? = null,
    customerMobileNumber: String? = null,
    paymentId: String? = null
) {

    @c_2("chargeRequest")
    private var chargeRequest: ChargeRequest? = chargeRequest

    @c_2("customerMobileNumber")
    private var customerMobileNumber: String? = customerMobileNumber

    @c_2("paymentId")
    private var paymentId: String? = paymentId

    /**
     * Compares all three fields with null-safe ==, leaving chargeRequest to ChargeRequest's own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForsaCreateTrxRequest) return false

        return chargeRequest == other.chargeRequest && customerMobileNumber == other.customerMobileNumber && paymentId == other.paymentId
    }

    override fun hashCode(): Int {
        var result = chargeRequest?.hashCode() ?: 0
        result = 31 * result + (customerMobileNumber?.hashCode() ?: 0)
        result = 31 * result + (paymentId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ForsaCreateTrxRequest(chargeRequest=$chargeRequest, customerMobileNumber=$customerMobileNumber, paymentId=$paymentId)"
    }
}
