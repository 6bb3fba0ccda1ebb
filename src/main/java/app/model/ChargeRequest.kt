/*
 * Holds the body of a charge request as a Gson-mapped data class. Each property is a nullable var
 * that defaults to null, so callers can build an empty request and fill in only the fields a given
 * payment path needs before it is serialized. The SerializedName import is aliased as c_2, so
 * every @c_2 fixes the JSON key, and renaming a Kotlin property does not change that key.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Because every constructor parameter has a default, ChargeRequest() with no arguments is valid.
 * The equals and hashCode generated for the data class compare every property, including these
 * mutable ones.
 */
data class ChargeRequest(
    @c_2("merchantCode")
    var merchantCode: String? = null,

    @c_2("merchantRefNum")
    var merchantRefNum: String? = null,

    @c_2("customerProfileId")
    var customerProfileId: String? = null,

    @c_2("customerMobile")
    var customerMobile: String? = null,

    @c_2("customerEmail")
    var customerEmail: String? = null,

    @c_2("customerName")
    var customerName: String? = null,

    @c_2("chargeItems")
    var chargeItems: ArrayList<LabelledItem>? = null,

    @c_2("signature")
    var signature: String? = null,

    @c_2("authCaptureModePayment")
    var authCaptureModePayment: Boolean? = null,

    @c_2("enable3DS")
    var enable3DS: Boolean? = null,

    @c_2("returnUrl")
    var returnUrl: String? = null,

    @c_2("paymentSource")
    var paymentSource: String? = null,

    @c_2("saveCardInfo")
    var saveCardInfo: Boolean? = null,

    @c_2("authenticationInitiated")
    var authenticationInitiated: Boolean? = null,

    @c_2("valuInquiryRq")
    var valuInquiryRq: Boolean? = null,

    @c_2("forsaInquiryRq")
    var forsaInquiryRq: Boolean? = null,

    @c_2("souhoolaInquiryRq")
    var souhoolaInquiryRq: Boolean? = null,

    @c_2("nbeOtpRequest")
    var nbeOtpRequest: Boolean? = null,

    @c_2("skipMailAndMobile")
    var skipMailAndMobile: Boolean? = null,

    @c_2("language")
    var language: String? = null,

    @c_2("selectedShippingAddress")
    var selectedShippingAddress: String? = null,

    @c_2("paymentMethod")
    var paymentMethod: String? = null,

    @c_2("amount")
    var amount: Double? = null,

    @c_2("valUBillData")
    var valUBillData: ValUBillData? = null
)
