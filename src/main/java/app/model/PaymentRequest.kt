/*
 * Describes one payment request that Gson writes as JSON, with each property under the key given
 * in its annotation. Every field is nullable and defaults to null, so a caller supplies only the
 * fields that one payment needs and leaves the rest null.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * As a data class, its equality, hashCode and copy cover every listed property. Default Gson omits
 * null fields, so unset properties don't appear in the JSON unless the Gson instance is set to
 * serialize nulls.
 */
data class PaymentRequest(
    @c_2("merchantCode") val merchantCode: String? = null,
    @c_2("merchantRefNum") val merchantRefNum: String? = null,
    @c_2("customerProfileId") val customerProfileId: String? = null,
    @c_2("customerMobile") val customerMobile: String? = null,
    @c_2("customerEmail") val customerEmail: String? = null,
    @c_2("customerName") val customerName: String? = null,
    @c_2("chargeItems") val chargeItems: ArrayList<LabelledItem>? = null,
    @c_2("signature") val signature: String? = null,
    @c_2("authCaptureModePayment") val authCaptureModePayment: Boolean? = null,
    @c_2("enable3DS") val enable3DS: Boolean? = null,
    @c_2("returnUrl") val returnUrl: String? = null,


    @c_2("paymentSource") val paymentSource: String? = null,
    @c_2("saveCardInfo") val saveCardInfo: Boolean? = null,
    @c_2("authenticationInitiated") val authenticationInitiated: Boolean? = null,

    @c_2("valuInquiryRq") val valuInquiryRq: Boolean? = null,
    @c_2("forsaInquiryRq") val forsaInquiryRq: Boolean? = null,
    @c_2("souhoolaInquiryRq") val souhoolaInquiryRq: Boolean? = null,
    @c_2("nbeOtpRequest") val nbeOtpRequest: Boolean? = null,
    @c_2("skipMailAndMobile") val skipMailAndMobile: Boolean? = null,
    @c_2("language") val language: String? = null,

    @c_2("selectedShippingAddress") val selectedShippingAddress: String? = null,


    @c_2("paymentMethod") val paymentMethod: String? = null,
    @c_2("amount") val amount: Double? = null,



    //Value u
    @c_2("valUBillData") val valUBillData : ValUBillData ?= null,


    @c_2("otpValue") val otpValue : String ?= null,



    @c_2("orderRefNumber") val orderRefNumber : String ?= null



) {

}
