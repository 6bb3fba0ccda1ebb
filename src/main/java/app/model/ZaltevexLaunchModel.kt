/*
 * Bundles the options for starting a payment flow: customer and merchant data, charge items,
 * allowed payment methods, branch, service and beneficiary details, fees, a signature and behavior
 * flags. Constructor arguments land in read-only properties, except launchCustomerModel, which
 * stays reassignable. reference, transactionCount and lineItems start null, are set afterwards,
 * and play no part in equals, hashCode or toString.
 */
package app.model

import app.payment.PaymentLauncher.LocationMode
import app.payment.PaymentLauncher.PaymentMethod
import java.util.Date

/**
 * Defaults are a non-null LaunchCustomerModel built from fixed constructor arguments and
 * PaymentMethod.ALL, with skipLogin and payWithCardToken true, every other flag false and every
 * other value null.
 */
class ZaltevexLaunchModel(
    launchCustomerModel: LaunchCustomerModel? = LaunchCustomerModel("", "", "", "", null),
    launchMerchantModel: FormTexts? = null,
    chargeItems: ArrayList<LabelledItem>? = null,
    paymentMethods: PaymentMethod? = PaymentMethod.ALL,
    allowMockData: Boolean = false,
    allow3DPayment: Boolean = false,
    shippingAddress: DeliveryAddress? = null,
    branchName: String? = null,
    branchCode: String? = null,
    serviceTypeCode: String? = null,
    scheduledTime: Date? = null,
    beid: String? = null,
    skipReceipt: Boolean = false,
    skipLogin: Boolean = true,
    beneficiaryName: String? = null,
    beneficiaryWalletNumber: String? = null,
    avlFees: Double? = null,
    signature: String? = null,
    allowVoucher: Boolean = false,
    payWithCardToken: Boolean = true,
    authCaptureMode: Boolean = false,
    apiPath: String? = null,
) {
    /**
     * Fixed at true and GEOLOCATION; no constructor parameter sets them, and equals ignores them.
     */
    val ready: Boolean = true
    val locationMode: LocationMode = LocationMode.GEOLOCATION
    var reference: String? = null
    var transactionCount: Int? = null
    /**
     * Fully qualified because the import makes plain PaymentMethod mean
     * PaymentLauncher.PaymentMethod, a different type from app.model.PaymentMethod.
     */
    var lineItems: ArrayList<app.model.PaymentMethod>? = null
    /**
     * Reassigning this after the model is used as a map key or set member changes its hash, since
     * equals and hashCode both read it.
     */
    var launchCustomerModel: LaunchCustomerModel? = launchCustomerModel
    val launchMerchantModel: FormTexts? = launchMerchantModel
    val chargeItems: ArrayList<LabelledItem>? = chargeItems
    val paymentMethods: PaymentMethod? = paymentMethods
    val allowMockData: Boolean = allowMockData
    val isAllow3DPayment: Boolean = allow3DPayment
    val shippingAddress: DeliveryAddress? = shippingAddress
    val branchName: String? = branchName
    val branchCode: String? = branchCode
    val serviceTypeCode: String? = serviceTypeCode
    /**
     * The constructor stores the given mutable java.util.Date directly, and equals and hashCode
     * use its millisecond value, so changing that Date later also changes this model's equality.
     */
    val scheduledTime: Date? = scheduledTime
    val beid: String? = beid
    val isSkipReceipt: Boolean = skipReceipt
    val isSkipLogin: Boolean = skipLogin
    val beneficiaryName: String? = beneficiaryName
    val beneficiaryWalletNumber: String? = beneficiaryWalletNumber
    val avlFees: Double? = avlFees
    val signature: String? = signature
    val isAllowVoucher: Boolean = allowVoucher
    val isPayWithCardToken: Boolean = payWithCardToken
    val isAuthCaptureMode: Boolean = authCaptureMode
    val apiPath: String? = apiPath

    /**
     * Compares the 22 constructor-backed properties one by one with null-safe ==; chargeItems
     * match only with equal elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZaltevexLaunchModel) return false
        return (
            launchCustomerModel == other.launchCustomerModel &&
                launchMerchantModel == other.launchMerchantModel &&
                chargeItems == other.chargeItems &&
                paymentMethods == other.paymentMethods &&
                allowMockData == other.allowMockData &&
                isAllow3DPayment == other.isAllow3DPayment &&
                shippingAddress == other.shippingAddress &&
                branchName == other.branchName &&
                branchCode == other.branchCode &&
                serviceTypeCode == other.serviceTypeCode &&
                scheduledTime == other.scheduledTime &&
                beid == other.beid &&
                isSkipReceipt == other.isSkipReceipt &&
                isSkipLogin == other.isSkipLogin &&
                beneficiaryName == other.beneficiaryName &&
                beneficiaryWalletNumber == other.beneficiaryWalletNumber &&
                avlFees == other.avlFees &&
                signature == other.signature &&
                isAllowVoucher == other.isAllowVoucher &&
                isPayWithCardToken == other.isPayWithCardToken &&
                isAuthCaptureMode == other.isAuthCaptureMode &&
                apiPath == other.apiPath
            )
    }

    /**
     * Walks the same 22 properties in the same order, each step being 31*result plus the field's
     * hash, with 0 for null and 1 or 0 for a Boolean; for example, a result of 5 followed by
     * allowMockData true becomes 156. paymentMethods adds an enum hash, which Java bases on object
     * identity, so the total is not stable from one run to the next.
     */
    override fun hashCode(): Int {
        var result = launchCustomerModel?.hashCode() ?: 0
        result = 31 * result + (launchMerchantModel?.hashCode() ?: 0)
        result = 31 * result + (chargeItems?.hashCode() ?: 0)
        result = 31 * result + (paymentMethods?.hashCode() ?: 0)
        result = 31 * result + (if (allowMockData) 1 else 0)
        result = 31 * result + (if (isAllow3DPayment) 1 else 0)
        result = 31 * result + (shippingAddress?.hashCode() ?: 0)
        result = 31 * result + (branchName?.hashCode() ?: 0)
        result = 31 * result + (branchCode?.hashCode() ?: 0)
        result = 31 * result + (serviceTypeCode?.hashCode() ?: 0)
        result = 31 * result + (scheduledTime?.hashCode() ?: 0)
        result = 31 * result + (beid?.hashCode() ?: 0)
        result = 31 * result + (if (isSkipReceipt) 1 else 0)
        result = 31 * result + (if (isSkipLogin) 1 else 0)
        result = 31 * result + (beneficiaryName?.hashCode() ?: 0)
        result = 31 * result + (beneficiaryWalletNumber?.hashCode() ?: 0)
        result = 31 * result + (avlFees?.hashCode() ?: 0)
        result = 31 * result + (signature?.hashCode() ?: 0)
        result = 31 * result + (if (isAllowVoucher) 1 else 0)
        result = 31 * result + (if (isPayWithCardToken) 1 else 0)
        result = 31 * result + (if (isAuthCaptureMode) 1 else 0)
        result = 31 * result + (apiPath?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels Boolean fields by their constructor names, such as allow3DPayment rather than
     * isAllow3DPayment, and leaves out reference, transactionCount, lineItems, ready and
     * locationMode.
     */
    override fun toString(): String {
        return "ZaltevexLaunchModel(launchCustomerModel=$launchCustomerModel, launchMerchantModel=$launchMerchantModel, chargeItems=$chargeItems, paymentMethods=$paymentMethods, allowMockData=$allowMockData, allow3DPayment=$isAllow3DPayment, shippingAddress=$shippingAddress, branchName=$branchName, branchCode=$branchCode, serviceTypeCode=$serviceTypeCode, scheduledTime=$scheduledTime, beid=$beid, skipReceipt=$isSkipReceipt, skipLogin=$isSkipLogin, beneficiaryName=$beneficiaryName, beneficiaryWalletNumber=$beneficiaryWalletNumber, avlFees=$avlFees, signature=$signature, allowVoucher=$isAllowVoucher, payWithCardToken=$isPayWithCardToken, authCaptureMode=$isAuthCaptureMode, apiPath=$apiPath)"
    }
}
