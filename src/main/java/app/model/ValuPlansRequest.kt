/*
 * Request body asking for valU plans, pairing a ChargeRequest with an InquiryRequestModel, both
 * optional and publicly settable.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class ValuPlansRequest(
    chargeRequest: ChargeRequest? = null,
    inquiryRequestModel: InquiryRequestModel? = null
) {

    @c_2("chargeRequest")
    var chargeRequest: ChargeRequest? = chargeRequest

    @c_2("inquiryRequestModel")
    var inquiryRequestModel: InquiryRequestModel? = inquiryRequestModel

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValuPlansRequest) return false

        return chargeRequest == other.chargeRequest && inquiryRequestModel == other.inquiryRequestModel
    }

    /**
     * Starts from chargeRequest's hash or 0, then adds 31*result plus inquiryRequestModel's hash
     * or 0, so two nulls give 0. Both fields are mutable, so editing one after the object is
     * hashed into a set or map key loses it there.
     */
    override fun hashCode(): Int {
        var result = chargeRequest?.hashCode() ?: 0
        result = 31 * result + (inquiryRequestModel?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ValuPlansRequest(chargeRequest=$chargeRequest, inquiryRequestModel=$inquiryRequestModel)"
    }
}
