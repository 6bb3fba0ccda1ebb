/*
 * Checks card details entered at checkout, builds the request map and sends it to the shared
 * payment repository. That repository's card payment state carries both the check errors and the
 * payment outcome. submitCardPayment stores the card number, CVV, return URL and address in
 * fields, signs the request with a SHA-256 hash, and then picks a 3-D Secure or a plain submission
 * by card type. The other exposed results read straight through to repositories taken from
 * ServiceLocator.
 */
package app.payment2

import androidx.lifecycle.MutableLiveData
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.di.ServiceLocator
import app.merchant.BillViewModel
import app.merchant.MerchantInfoViewModel
import app.model.AccountInfo
import app.model.ActionResponse
import app.model.BillDetails as CheckoutStatus
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.model.PurchaseRequest
import app.model.SimpleResponse
import app.model.WalletAccount
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.util.PaymentUtils
import app.payment.util.Resource
import app.payment.util.Sha256Hasher
import app.payment3.PaymentViewModel

class CardPaymentViewModel(app: Application) : AndroidViewModel(app) {
    private val application: Application = app
    private val paymentRepository: PaymentViewModel = ServiceLocator.paymentViewModel()
    private val cardRepository: MerchantInfoViewModel = ServiceLocator.merchantInfoViewModel()
    private val checkoutRepository: BillViewModel = ServiceLocator.billViewModel()

    /**
     * These are set in submitCardPayment before any signing. createSignature and
     * sendThreeDsRequest read them, so they must be filled before either one runs.
     */
    private var returnUrl: String? = null
    private var signaturePrefix: String? = null
    private var signatureSuffix: String? = null
    private var shippingAddress: HashMap<String, Any?>? = null

    /**
     * Each getter reads the repository's LiveData on every access; this ViewModel keeps no copy of
     * its own.
     */
    val checkoutResult: MutableLiveData<Resource<SimpleResponse>>
        get() = checkoutRepository.costLiveData

    val paymentResult: LiveData<Resource<ActionResponse>>
        get() = paymentRepository.cardPaymentState

    /**
     * Its current value decides the MC routing in submitCardPayment.
     */
    val cardResult: MutableLiveData<Resource<AccountInfo>>
        get() = cardRepository.result

    val checkoutStatus: MutableLiveData<Resource<CheckoutStatus>>
        get() = checkoutRepository.billLiveData

    /**
     * Adds the 3-D Secure fields to the request that is already built. putAll replaces the
     * signature stored earlier, and then the map goes to the same repository call as a plain
     * payment.
     */
    private fun sendThreeDsRequest(paymentParams: HashMap<String, Any?>, month: String, year: String) {
        val signature = createSignature(true, month, year)
        paymentParams.putAll(
            mapOf(
                "enable3DS" to true,
                "authCaptureModePayment" to PaymentLauncher.launchModel?.isAuthCaptureMode,
                "returnUrl" to returnUrl,
                "signature" to signature
            )
        )
        paymentRepository.submitCardPayment(paymentParams)
    }

    /**
     * Joins the merchant header and footer, the literal CARD, the order total, the stored prefix,
     * year, month, the stored suffix and the merchant placeholder, then hashes the text.
     * StringBuilder appends any null piece as the text null. For example, year 25 and month 07
     * appear as 2507.
     */
    fun createSignature(threeds: Boolean, month: String, year: String): String {
        val stringBuilder = StringBuilder()
            .append(PaymentLauncher.launchModel?.launchMerchantModel?.header)
            .append(PaymentLauncher.launchModel?.launchMerchantModel?.footer)
            .append("CARD")
            .append(PaymentUtils.calculateTotal())
            .append(signaturePrefix)
            .append(year)
            .append(month)
            .append(signatureSuffix)
            .append(PaymentLauncher.launchModel?.launchMerchantModel?.placeholder)
        return Sha256Hasher.hash(stringBuilder.toString())
    }

    fun submitCardPayment(
        pan: String?,
        mmyy: String?,
        cvv: String?,
        confirmCvv: String?,
        deliveryAddress: DeliveryAddress?,
        selectedDeliveryType: DeliveryData?,
        pointsBurned: Double?,
        pointsMonetary: Double?,
        loyaltyAccount: WalletAccount?,
        couponValidationRequest: PurchaseRequest?
    ) {
        // These stay empty when mmyy is null or has no slash, because the exception is swallowed.
        // For example, 1225 throws on date[1], so the expiry check below fails on length.
        var month = ""
        var year = ""
        try {
            val date = mmyy!!.split("/")
            month = date[0]
            year = date[1]
        } catch (ex: Exception) {
        }
        // The checks run in order and stop at the first failure, each posting code 111 with its
        // own message. A 15-character card number reports the card error even when the expiry is
        // also bad.
        if (null == pan || pan.length < 16) {
            postError(111, application.getString(StringIds.error_valid_card))
        } else if (null == mmyy || month.length < 2 || year.length < 2 || month.length == 2 && (month.any { !it.isDigit() } || month.toInt() > 12)) {
            // Reached when the month or year is shorter than two characters, or when a
            // two-character month holds a non-digit or exceeds 12. For example, 13/25 fails on its
            // value and 1/25 on its length.
            postError(111, application.getString(StringIds.error_valid_expiry_date))
        } else if (null == cvv || cvv.length < 3 || null == confirmCvv || confirmCvv.length < 3 ||
            !confirmCvv.equals(cvv, true)
        ) {
            // Both CVV entries need at least three characters and must match, ignoring case.
            postError(111, application.getString(StringIds.error_valid_card_pin))
        } else {
            // The map starts from the common payment fields for the CARD method, and every later
            // put adds to it.
            val paymentParams = PaymentUtils.buildPaymentParams("CARD")
            // the card number and CVV enclose the expiry in the signed text
            signaturePrefix = pan
            signatureSuffix = cvv
            // the issuer's 3-D Secure page sends the browser back here, as on the checkout's charges
            returnUrl = "https://www.google.com"
            // the chosen address as the checkout sends one
            shippingAddress = deliveryAddress?.let {
                hashMapOf("address" to it.address?.let(PaymentUtils::formatAddress), "governorate" to it.governorate?.namePrimaryLang,
                    "city" to it.city?.namePrimaryLang, "area" to it.area?.namePrimaryLang, "receiverName" to it.receiverName)
            }
            // Signed only after the prefix and suffix fields above are set.
            val signature = createSignature(false, month, year)
            paymentParams.putAll(
                mapOf(
                    "cardNumber" to pan,
                    "cardExpiryYear" to year,
                    "cardExpiryMonth" to month,
                    "cvv" to cvv,
                    "signature" to signature
                )
            )

            // Loyalty fields need both an account and burned points; the monetary value is stored
            // even when it is null.
            if (null != loyaltyAccount && null != pointsBurned) {
                paymentParams["loyaltyPoints"] = pointsBurned
                paymentParams["loyaltyPointsMonetary"] = pointsMonetary
                paymentParams["loyaltyAccount"] = loyaltyAccount
            }

            // The delivery type is sent only together with an address, and it may itself be null.
            if (null != deliveryAddress) {
                paymentParams["selectedShippingAddress"] = shippingAddress
                paymentParams["selectedDeliveryType"] = selectedDeliveryType
            }

            if (null != couponValidationRequest) {
                paymentParams["couponValidationRequest"] = couponValidationRequest
            }

            val cardType = PaymentUtils.detectCardType(pan)
            // VC always goes through 3-D Secure. MC does so only when the card lookup's
            // accountTypesInfo is true; null or false falls through. Any other code gets a plain
            // submission, and the returns keep a request from being sent twice.
            when (PaymentUtils.cardTypeCode(cardType)) {
                "VC" -> {
                    sendThreeDsRequest(paymentParams, month, year)
                    return
                }
                "MC" -> {
                    val hasAggregated = cardResult.value?.data?.accountTypesInfo
                    if (hasAggregated == true) {
                        sendThreeDsRequest(paymentParams, month, year)
                        return
                    }
                }
            }
            paymentRepository.submitCardPayment(paymentParams)
        }
    }

    /**
     * Passes cleanup to the payment repository only; the card and checkout repositories are not
     * touched.
     */
    fun clearState() {
        paymentRepository.clearDisposables()
    }

    /**
     * postValue lets errors be published from any thread. They appear on paymentResult because it
     * is the same LiveData.
     */
    fun postError(code: Int, msg: String) {
        paymentRepository.cardPaymentState.postValue(Resource.error(code, msg, null))
    }
}
