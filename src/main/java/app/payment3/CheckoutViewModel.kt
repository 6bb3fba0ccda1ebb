/*
 * Drives checkout: it turns the shopper's choices into signed request maps or request objects for
 * each payment method and hands them to a shared payment view model, whose LiveData objects it
 * exposes again for the UI to observe. startPayment is the main entry. It stores the address,
 * delivery, loyalty and cash-account choices in fields, finds the method code marked selected in
 * the cached merchant response, and then routes to the card, saved-card, wallet, reference-number,
 * VALU or installment submitters. Those submitters read the stored fields through
 * addSelectedAddress, addLoyaltyPoints and addCashAccount, and most of them also attach the coupon
 * saved by applyCouponPayment, so those calls must come first. Each signature is the launch
 * model's own signature when it has one; otherwise it is a Sha256Hasher hash of launch values and
 * payment values joined in a fixed order.
 */
package app.payment3

import androidx.lifecycle.MutableLiveData
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.api.NoInternetException
import app.cards.CardTokenViewModel
import app.cards.CardsListViewModel
import cvv.CvvDialog
import app.di.SdkInitializer
import app.di.ServiceLocator
import app.merchant.BillViewModel
import app.merchant.CouponViewModel
import app.merchant.GovernorateViewModel
import app.merchant.InstallmentViewModel
import app.merchant.MerchantInfoViewModel
import app.model.AccountInfo
import model.AnalyticsEvent
import app.model.CardDetails
import app.model.CardInfo
import app.model.CardsResponse
import model.Cart
import model.CartItem
import app.model.ChargeRequest
import app.model.DiscountGift as CouponValidationResponse
import app.model.GetCustomerStatus as CustomerStatusResponse
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.model.ForsaCreateTrxRequest
import app.model.ForsaCreateTrxResponse
import app.model.Governorate
import app.model.InquiryRequestModel as InquiryRequest
import app.model.InstallmentOption
import app.model.PaymentPlan as InstallmentPlan
import app.model.SoholaInstallmentPlansRequest as InstallmentPlansRequest
import app.model.SoholaInstallmentPlansResponse as InstallmentPlansResponse
import app.model.TenureList as InstallmentTenure
import app.model.OrderResponse
import app.model.PaymentDetails
import app.model.PaymentMethod
import app.model.PaymentRequest
import app.model.ProductList
import app.model.PurchaseRequest
import app.model.ValUBillData
import app.model.ValUCustomerVerificationRequest
import app.model.ValUOtpValidationRequest
import app.model.ValidateOTPRequest as ValidateOtpRequest
import app.model.ValidateOTPResponse as ValidateOtpResponse
import app.model.ValuPlansRequest
import app.model.ValuPlansResponse
import app.model.VerifyCustomerRequest
import app.model.VerifyCustomerResponse
import app.model.WalletAccount
import otp.OtpDialog
import app.payment.PaymentLauncher
import app.payment.R
import app.payment.util.PaymentUtils
import app.payment.util.PlanLiveData
import app.payment.util.Resource
import app.payment.util.Sha256Hasher
import app.payment.util.ToastHelper

/**
 * Keeps only the shopper's choices as state. All launch data is read again from
 * PaymentLauncher.launchModel each time a request is built, so a change to the launch model
 * between calls shows up in the next request.
 */
class CheckoutViewModel : ViewModel() {
    /**
     * The current loading value. toggleLoading flips it and posts the result, so calls must
     * alternate to switch loading on and off.
     */
    private var visible = false

    /**
     * Coupon request built by applyCouponPayment. The card, token, installment and wallet
     * submitters attach it as couponValidationRequest until clearCoupon sets it back to null.
     */
    var coupon: PurchaseRequest? = null
        private set

    /**
     * These hold the choices from the latest startPayment call. They are kept after that call
     * returns, early exits included, and the add* helpers read them when any later request is
     * built.
     */
    private var address: DeliveryAddress? = null
    private var deliveryType: DeliveryData? = null
    private var loyaltyPoints: Double? = null
    private var loyaltyPointsMonetary: Double? = null
    private var loyaltyAccount: WalletAccount? = null
    private var cashAccount: WalletAccount? = null

    /**
     * startPayment builds this only from a fully filled address, with the keys address,
     * governorate, city, area and receiverName, plus street when the address has one.
     * addSelectedAddress sends it whenever the address field is non-null.
     */
    private var shippingAddress: HashMap<String, Any>? = null

    /**
     * The caller sets this flag; this class only clears it. It is cleared on paths that stop
     * without sending a request: no method selected, an incomplete address, a missing plan or
     * card, a cancelled CVV dialog, a missing VALU customer code, or the Forsa code.
     */
    var isProcessing = false

    var lastAmount = 0.0

    private val paymentViewModel: PaymentViewModel
    private val merchantInfoViewModel: MerchantInfoViewModel
    private val governorateViewModel: GovernorateViewModel
    private val billViewModel: BillViewModel
    private val couponViewModel: CouponViewModel
    private val installmentViewModel: InstallmentViewModel
    private val cardsListViewModel: CardsListViewModel
    private val application: Application

    /**
     * Last code passed to applyCouponPayment. It is stored even when it is null or empty and
     * validation is refused.
     */
    var couponCode: String? = ""
        private set

    private val loading = MutableLiveData<Boolean>()
    val cardsState: PlanLiveData<Resource<CardsResponse>>
    val paymentResultState: PlanLiveData<Resource<OrderResponse>>
    val primaryTransactionState: PlanLiveData<Resource<PaymentDetails>>
    var secondaryTransactionState: PlanLiveData<Resource<PaymentDetails>>
        private set
    val governoratesState: MutableLiveData<Resource<List<Governorate>>>
    val cancelState: PlanLiveData<Resource<Any>>
    val transactionStatusState: PlanLiveData<Resource<PaymentDetails>>
    val customerStatusState: PlanLiveData<Resource<CustomerStatusResponse>>
    val valuPlansState: PlanLiveData<Resource<ValuPlansResponse>>
    val verifyCustomerState: PlanLiveData<Resource<VerifyCustomerResponse>>
    val validateValuState: PlanLiveData<Resource<ValidateOtpResponse>>
    val valuTransferState: PlanLiveData<Resource<OrderResponse>>
    val soholaInstaState: PlanLiveData<Resource<InstallmentPlansResponse>>
    val listState: PlanLiveData<Resource<ArrayList<Any>>>
    private val bankState: PlanLiveData<Resource<Any>>
    private val orderState: PlanLiveData<Resource<Any>>
    private val refundState: PlanLiveData<Resource<Any>>
    private val reversalState: PlanLiveData<Resource<Any>>
    private val statusState: PlanLiveData<Resource<OrderResponse>>
    private val forsaState: PlanLiveData<Resource<ArrayList<ForsaCreateTrxResponse>>>
    val forsaPlansState: PlanLiveData<Resource<ArrayList<ForsaCreateTrxResponse>>>
    /**
     * Read lazily because couponViewModel is assigned only in the init block below. Property
     * initializers run in declaration order, so a plain initializer here would read
     * couponViewModel before it is set.
     */
    val couponState: PlanLiveData<Resource<CouponValidationResponse>> by lazy { couponViewModel.result }
    val installmentPlansState: PlanLiveData<Resource<ArrayList<InstallmentOption>>>

    private val toastMessage = MutableLiveData<String>()
    private val errorMessage = MutableLiveData<String>()

    /**
     * Most state properties are the same LiveData objects that the helper view models own, so
     * values those models post reach observers of this class. transactionStatusState is the only
     * one created here. forsaState and forsaPlansState both refer to paymentViewModel.forsaState.
     */
    init {
        paymentViewModel = ServiceLocator.paymentViewModel()
        merchantInfoViewModel = ServiceLocator.merchantInfoViewModel()
        governorateViewModel = ServiceLocator.governorateViewModel()
        billViewModel = ServiceLocator.billViewModel()
        couponViewModel = ServiceLocator.couponViewModel()
        installmentViewModel = ServiceLocator.installmentViewModel()
        cardsListViewModel = ServiceLocator.cardsListViewModel()
        application = SdkInitializer.application
        cardsState = cardsListViewModel.cardsEvent
        paymentResultState = paymentViewModel.payRefNoState
        primaryTransactionState = paymentViewModel.primaryTransactionState
        secondaryTransactionState = paymentViewModel.secondaryTransactionState
        governoratesState = governorateViewModel.governorates
        cancelState = paymentViewModel.cancelState
        transactionStatusState = PlanLiveData()
        customerStatusState = paymentViewModel.customerStatusState
        valuPlansState = paymentViewModel.valuPlansState
        verifyCustomerState = paymentViewModel.verifyCustomerState
        validateValuState = paymentViewModel.validateValuState
        valuTransferState = paymentViewModel.valuTransferState
        soholaInstaState = paymentViewModel.soholaInstaState
        listState = paymentViewModel.listState
        bankState = paymentViewModel.bankState
        orderState = paymentViewModel.orderState
        refundState = paymentViewModel.refundState
        reversalState = paymentViewModel.reversalState
        statusState = paymentViewModel.statusState
        forsaState = paymentViewModel.forsaState
        forsaPlansState = paymentViewModel.forsaState
        installmentPlansState = paymentViewModel.instalmentsState
    }

    /**
     * Initialized after the init block, in declaration order. addressesState reads it only when
     * accessed, so it always sees the assigned repository.
     */
    private val addressRepository = ServiceLocator.getAddressRepository()

    /** The customer's saved addresses, which fetchAddresses loads. */
    val addressesState: MutableLiveData<Resource<ArrayList<DeliveryAddress>>>
        get() = addressRepository.addressListResult

    fun fetchAddresses() = addressRepository.getAddressList()

    /** Loads the customer's saved cards into cardsState, signed as the card list signs them. */
    fun fetchSavedCards() = CardTokenViewModel().fetchCards()

    val cartState: MutableLiveData<Resource<AccountInfo>>
        get() = merchantInfoViewModel.result

    val citiesState: MutableLiveData<Resource<Any>>
        get() = governorateViewModel.messages

    val message: LiveData<String>
        get() = toastMessage

    fun fetchMerchantInfo() {
        merchantInfoViewModel.loadMerchants()
    }

    /**
     * Adds both keys only when the address field is non-null. The values come from shippingAddress
     * and deliveryType as last set, and either may be null. Returns the map it was given, so
     * callers can ignore the return value.
     */
    private fun addSelectedAddress(map: HashMap<String, Any?>): HashMap<String, Any?> {
        if (address != null) {
            map["selectedShippingAddress"] = shippingAddress
            map["selectedDeliveryType"] = deliveryType
        }
        return map
    }

    /**
     * Adds the three keys only when loyaltyAccount is non-null and loyaltyPoints is above zero.
     * For example, null points or 0.0 add nothing, while 25.0 points add the points, their
     * monetary value (which may be null) and the account.
     */
    private fun addLoyaltyPoints(map: HashMap<String, Any?>): HashMap<String, Any?> {
        loyaltyAccount?.let {
            loyaltyPoints?.let { points: Double ->
                if (points > 0) {
                    map["loyaltyPoints"] = loyaltyPoints
                    map["loyaltyPointsMonetary"] = loyaltyPointsMonetary
                    map["loyaltyAccount"] = loyaltyAccount
                }
            }
        }
        return map
    }

    /**
     * Adds the key only when a cash account was chosen. Only the CashAccount branch of
     * startPayment calls this.
     */
    private fun addCashAccount(map: HashMap<String, Any?>): HashMap<String, Any?> {
        cashAccount?.let { account -> map["cashAccount"] = account }
        return map
    }

    /**
     * Sends the mobile number and password, wrapped with a charge request for the "SOUHOOLA"
     * method, to getSoholaInstalments.
     */
    fun login(customerNumber: String, password: String) {
        val request = buildLoginRequest(customerNumber, password)
        paymentViewModel.getSoholaInstalments(request)
    }

    /**
     * The charge request's signature uses the mobile number in buildSignature's customer-code
     * slot, and its method string makes souhoolaInquiryRq the only inquiry flag set to true.
     */
    fun buildLoginRequest(customerNumber: String, password: String): InstallmentPlansRequest {
        return InstallmentPlansRequest().apply {
            chargeRequest = buildPaymentRequest(customerNumber, "SOUHOOLA")
            customerMobileNumber = customerNumber
            customerPassword = password
        }
    }

    /**
     * Keeps launcher apps whose package name starts with "com." and contains "wallet", "Wallet" or
     * "mwallet". For example, com.example.mywallet is kept and org.example.wallet is not. Each
     * kept app becomes a PaymentMethod carrying its label, package name and icon.
     */
    fun getInstalledWallets(): ArrayList<PaymentMethod> {
        val out = arrayListOf<PaymentMethod>()
        var wallets: ArrayList<ApplicationInfo> = ArrayList()
        val packageManager: PackageManager = application.packageManager
        val action = Intent.ACTION_MAIN
        val mainIntent = Intent(action, null)
        val category: String = Intent.CATEGORY_LAUNCHER
        mainIntent.addCategory(category)

        // GET_RESOLVED_FILTER asks for each result's matched intent filter to be filled in; only
        // activityInfo is read below.
        val appList: List<ResolveInfo> = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER)
        if (!appList.isEmpty()) {

            for (packageInfo in appList) {

                if (packageInfo.activityInfo.applicationInfo.packageName.startsWith("com.") && (packageInfo.activityInfo.applicationInfo.packageName.contains("wallet") ||
                    packageInfo.activityInfo.applicationInfo.packageName.contains("Wallet") ||
                    packageInfo.activityInfo.applicationInfo.packageName.contains("mwallet"))
                )
                    wallets.add(packageInfo.activityInfo.applicationInfo)
            }

        }
        if (wallets.size > 0) {
            for (wallet in wallets) {
                out.add(
                    PaymentMethod(
                        packageManager.getApplicationLabel(wallet) as String,
                        wallet.packageName, true, 0.0, false
                    ).apply {
                        val drawable: Drawable = packageManager.getApplicationIcon(wallet)
                        setIcon(drawable)
                    }
                )
            }
        }
        return out
    }

    /**
     * Appends the launch model's lineItems to the cached merchant payment methods, then returns
     * the code of the first method marked selected, or "" when none is. startPayment reads "" as
     * no selection. methods!! throws when the cached response or its method list is null.
     */
    fun getSelectedItemId(): String {
        val launchModel = PaymentLauncher.launchModel
        launchModel?.lineItems?.let { items: ArrayList<PaymentMethod> ->
            MerchantInfoViewModel.cachedResponse?.paymentMethods?.addAll(items)
        }

        val methods = MerchantInfoViewModel.cachedResponse?.paymentMethods
        for (method in methods!!) {
            if (method.isSelected) {
                return method.code.toString()
            }
        }
        return ""
    }

    /**
     * Builds a VALU charge from launch data as it is at call time. The language is "en-gb" for
     * English and "ar-gb" otherwise, and every inquiry flag is false. The signature uses the bill
     * data's mobile number as the customer code, with the launch footer as the reference.
     */
    fun buildValuBillRequest(valUBillData: ValUBillData): PaymentRequest {
        val merchantCode = PaymentLauncher.launchModel?.launchMerchantModel?.header
        val merchantRefNum = PaymentLauncher.launchModel?.launchMerchantModel?.footer
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId
        val customerMobile = PaymentLauncher.launchModel?.launchCustomerModel?.customerMobile
        val customerName = PaymentLauncher.launchModel?.launchCustomerModel?.customerName
        val customerEmail = PaymentLauncher.launchModel?.launchCustomerModel?.customerEmail
        val chargeItems = PaymentLauncher.launchModel?.chargeItems
        val authCaptureModePayment = PaymentLauncher.launchModel?.isAuthCaptureMode
        val enable3DS = PaymentLauncher.launchModel?.isAllow3DPayment
        val language = if (PaymentLauncher.languages == PaymentLauncher.Language.ENGLISH) "en-gb" else "ar-gb"
        val amount = PaymentUtils.calculateTotal()
        val signature = buildSignature(valUBillData.mobileNumber.toString())
        return PaymentRequest(
            merchantCode = merchantCode,
            merchantRefNum = merchantRefNum,
            customerProfileId = customerProfileId,
            customerMobile = customerMobile,
            customerEmail = customerEmail,
            customerName = customerName,
            chargeItems = chargeItems,
            signature = signature,
            authCaptureModePayment = authCaptureModePayment,
            enable3DS = enable3DS,
            returnUrl = "https://www.google.com",
            paymentSource = "NEW_PLUGIN",
            saveCardInfo = false,
            authenticationInitiated = false,
            valuInquiryRq = false,
            forsaInquiryRq = false,
            souhoolaInquiryRq = false,
            nbeOtpRequest = false,
            skipMailAndMobile = false,
            language = language,
            paymentMethod = "VALU",
            amount = amount,
            valUBillData = valUBillData
        )
    }

    /**
     * The current time in milliseconds becomes the reference. buildPaymentRequest uses it for both
     * merchantRefNum and the signature, so the two always match.
     */
    fun submitBill(phoneNumber: String, cashbackAmount: Double = 0.0, downPayment: Double = 0.0, toUAmount: Double = 0.0) {
        val vp = ValuPlansRequest().apply {
            chargeRequest = buildPaymentRequest(phoneNumber = phoneNumber, paymentMethod = "VALU", merchantRefNumber = System.currentTimeMillis().toString())
            inquiryRequestModel = buildBillRequest(phoneNumber, cashbackAmount, downPayment, toUAmount)
        }
        paymentViewModel.getValuPlans(vp)
    }

    fun submitValuInstallment(
        mobileNumber: String,
        orderRefNo: String, financedAmount: Double, downPayment: Double,
        settlementAmount: Double, cashbackAmount: Double, tenureList: InstallmentTenure
    ) {
        val request = VerifyCustomerRequest()
        request.chargeRequest = buildPaymentRequest(mobileNumber, "VALU")
        // Because of buildTenureRequest's parameter order, cashbackAmount and then toUAmount,
        // settlementAmount is sent in the toUAmount field.
        request.valUCustomerVerificationRequest =
            buildTenureRequest(mobileNumber, orderRefNo, financedAmount, downPayment, cashbackAmount, settlementAmount, tenureList)
        paymentViewModel.verifyValuCustomer(request)
    }

    fun payValuBill(valUBillData: ValUBillData) {
        paymentViewModel.payValu(buildValuBillRequest(valUBillData))
    }

    /**
     * Wraps a single ProductList whose productPrice is the current total. The other amounts are
     * copied unchanged: a total of 300.0 with downPayment 50.0 sends productPrice 300.0 and
     * downPayment 50.0, with no subtraction.
     */
    fun buildBillRequest(phoneNumber: String, cashbackAmount: Double, downPayment: Double, toUAmount: Double): InquiryRequest {
        val productList = ProductList().apply {
            this.cashbackAmount = cashbackAmount
            this.downPayment = downPayment
            this.toUAmount = toUAmount
            this.productPrice = PaymentUtils.calculateTotal()
        }
        return InquiryRequest().apply {
            this.mobileNumber = phoneNumber
            this.productList = arrayListOf(productList)
        }
    }

    // Hash of merchant code, reference, customer, method, amount, customer code and merchant key.
    fun buildSignature(valuCustomerCode: String, merchantRefNumber: String? = null): String {
        // A null merchantRefNumber falls back to the launch footer, so buildSignature(code) and
        // buildSignature(code, null) give the same hash.
        val refNumber = merchantRefNumber ?: PaymentLauncher.launchModel?.launchMerchantModel?.footer
        // Kotlin string templates and String.plus write null parts as "null". For example, header
        // M1, reference R9, profile C7, total 150.0 and code 42 produce "M1R9C7VALU150.042"
        // followed by the placeholder text, and that string is hashed.
        val raw: String = "${PaymentLauncher.launchModel?.launchMerchantModel?.header}$refNumber" +
            "${PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId}" + "VALU" +
            PaymentUtils.calculateTotal() + valuCustomerCode +
            PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
        return Sha256Hasher.hash(raw)
    }

    fun buildOtpRequest(orderId: String, phoneNumber: String, otp: String): ValUOtpValidationRequest {
        return ValUOtpValidationRequest().apply {
            mobileNumber = phoneNumber
            this.orderId = orderId
            this.otp = otp
        }
    }

    fun fetchPaymentMethods() {
        val map = PaymentUtils.buildRequestParams()
        paymentViewModel.initPayment(map)
    }

    fun clearSession() {
        BillViewModel.resetUpload()
    }

    /**
     * Uses the launch model's signature unchanged when there is one. Otherwise it hashes header,
     * footer, profile id, "Installment", amount, card number, expiry year, expiry month, CVV, plan
     * id and placeholder in that order, so any change to the order changes the hash. A missing
     * profile id counts as an empty string.
     */
    fun submitInstallmentCardPayment(card: CardDetails, installmentPlanId: Int) {
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
        val params = PaymentUtils.buildPaymentParams("Installment")
        val signature = if (PaymentLauncher.launchModel?.signature != null) {
            // The launch signature is non-null at this point, so the elvis fallback applies only
            // if the value changes between the two reads.
            PaymentLauncher.launchModel?.signature ?: ""
        } else {
            Sha256Hasher.hash(
                "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                    customerProfileId + "Installment" + params["amount"] + card.cardNumber + card.cardExpiryYear +
                    card.cardExpiryMonth + card.cvv + installmentPlanId +
                    PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            )
        }
        // When 3DS is allowed, this adds enable3DS, a fixed return URL and the auth-capture mode;
        // otherwise none of the three keys is present.
        if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
            params["enable3DS"] = true
            params["returnUrl"] = "https://www.google.com"
            params["authCaptureModePayment"] = PaymentLauncher.launchModel?.isAuthCaptureMode
        }
        params["signature"] = signature
        params["cardNumber"] = card.cardNumber
        params["cardHolderName"] = card.cardHolderName
        params["cardExpiryYear"] = card.cardExpiryYear
        params["cardExpiryMonth"] = card.cardExpiryMonth
        params["cvv"] = card.cvv
        params["installmentPlanId"] = installmentPlanId
        // Address, loyalty points and the stored coupon are added last, from fields set by
        // startPayment and applyCouponPayment.
        addSelectedAddress(params)
        addLoyaltyPoints(params)
        coupon?.let { params["couponValidationRequest"] = it }
        paymentViewModel.submitPrimaryTransaction(params)
    }

    /**
     * Token form of the installment payment. The hash uses the card token and the CVV typed in the
     * dialog where the card form uses number and expiry.
     */
    fun submitInstallmentTokenPayment(card: CardInfo, installmentPlanId: Int, cvv: String, cardHolderName: String) {
        val params = PaymentUtils.buildPaymentParams("Installment")
        val signature = if (PaymentLauncher.launchModel?.signature != null) {
            PaymentLauncher.launchModel?.signature ?: ""
        } else {
            val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
            Sha256Hasher.hash(
                "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                    customerProfileId + "Installment" + params["amount"] + card.token + cvv + installmentPlanId +
                    PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            )
        }
        params["signature"] = signature
        params["cardToken"] = card.token
        params["cvv"] = cvv
        params["cardHolderName"] = cardHolderName
        params["installmentPlanId"] = installmentPlanId
        if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
            params["enable3DS"] = true
            params["returnUrl"] = "https://www.google.com"
            params["authCaptureModePayment"] = PaymentLauncher.launchModel?.isAuthCaptureMode
        }
        addSelectedAddress(params)
        addLoyaltyPoints(params)
        coupon?.let { params["couponValidationRequest"] = it }
        paymentViewModel.submitPrimaryTransaction(params)
    }

    // Option placed first in the plan list for paying without installments.
    fun buildFullPaymentOption(): InstallmentOption {
        val option = InstallmentOption()
        // Both this id and paymentPlanId are -1, the planId value that startPayment sends to a
        // plain card or token payment instead of an installment.
        option.id = -1
        val plan = InstallmentPlan()
        plan.paymentPlanId = -1
        plan.upfrontFees = 0.0
        plan.noOfMonths = 0
        option.installmentPlan = plan
        return option
    }

    /**
     * Both arguments null means nothing was chosen. When isMobileWallet is true, the phone must be
     * non-empty (phoneNumber!! throws if it is null) and the payment goes as a primary transaction
     * with the phone in the hash. Every other case, for example isMobileWallet null with
     * isCashDelivery false, goes as a secondary transaction whose hash has no phone.
     */
    fun submitMobileWallet(isMobileWallet: Boolean?, isCashDelivery: Boolean?, phoneNumber: String?) {
        if (isMobileWallet == null && isCashDelivery == null) {
            isProcessing = false
            ToastHelper.showToast(application, application.getString(R.string.please_select_payment_method))
            return
        }
        if (isMobileWallet == true) {
            if (phoneNumber!!.isEmpty()) {
                isProcessing = false
                ToastHelper.showToast(application, application.getString(R.string.enter_valid_phone))
                return
            }
            val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
            val params = PaymentUtils.buildPaymentParams("MWALLET")
            val signature = if (PaymentLauncher.launchModel?.signature != null) {
                PaymentLauncher.launchModel?.signature ?: ""
            } else {
                Sha256Hasher.hash(
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                        customerProfileId + "MWALLET" + params["amount"] + phoneNumber +
                        PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                )
            }
            params["signature"] = signature
            // This number must be the same phone that was hashed above.
            params["debitMobileWalletNo"] = phoneNumber
            addSelectedAddress(params)
            addLoyaltyPoints(params)
            coupon?.let { params["couponValidationRequest"] = it }
            paymentViewModel.submitPrimaryTransaction(params)
        } else {
            val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
            val params = PaymentUtils.buildPaymentParams("MWALLET")
            val signature = if (PaymentLauncher.launchModel?.signature != null) {
                PaymentLauncher.launchModel?.signature ?: ""
            } else {
                Sha256Hasher.hash(
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                        customerProfileId + "MWALLET" + params["amount"] +
                        PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                )
            }
            params["signature"] = signature
            addSelectedAddress(params)
            addLoyaltyPoints(params)
            coupon?.let { params["couponValidationRequest"] = it }

            paymentViewModel.submitSecondaryTransaction(params)
        }
    }

    /**
     * The steps run in this order: store the choices, require a selected method, require a
     * complete address if one was given, then branch on the method code. Codes without a branch
     * fall through to the saved-card and new-card flows further down.
     */
    fun startPayment(
        card: CardInfo?,
        isInstallment: Boolean,
        planId: Int?,
        isMobileWallet: Boolean?,
        isCashDelivery: Boolean?,
        phoneNumber: String?,
        cardDetails: CardDetails?,
        activty: Activity,
        valuCustomerCode: String?,
        address: DeliveryAddress?,
        deliveryType: DeliveryData?,
        loyaltyPoints: Double?,
        loyaltyPointsMonetary: Double?,
        loyaltyAccount: WalletAccount?,
        couponRequest: PurchaseRequest?,
        cashAccount: WalletAccount?,
        items: ArrayList<Any>? = null,
        extraItems: ArrayList<Any>? = null,
        avlAmount: Double? = null
    ) {
        // Stored before any check. Submitters called later, including those run from dialog
        // callbacks, read these values, and early returns leave them set.
        this.address = address
        this.deliveryType = deliveryType
        this.loyaltyPointsMonetary = loyaltyPointsMonetary
        this.loyaltyPoints = loyaltyPoints
        this.loyaltyAccount = loyaltyAccount
        this.cashAccount = cashAccount
        val selectedMethod = getSelectedItemId()
        if (selectedMethod == "") {
            isProcessing = false
            ToastHelper.showToast(activty, activty.getString(R.string.no_payment_method_selected))
            return
        }

        // A null address skips this check and leaves shippingAddress as it was. A non-null address
        // needs its text and the governorate, city and area names. receiverName is then forced by
        // !!, and street is added only when present, with its name also forced by !!.
        if (address != null) {
            if (!address.address.isNullOrEmpty() && !address.governorate?.namePrimaryLang.isNullOrEmpty() &&
                !address.city?.namePrimaryLang.isNullOrEmpty() && !address.area?.namePrimaryLang.isNullOrEmpty()
            ) {
                // The address text goes through PaymentUtils.formatAddress twice before it is
                // stored.
                shippingAddress = hashMapOf<String, Any>(
                    "address" to PaymentUtils.formatAddress(PaymentUtils.formatAddress(address.address!!)),
                    "governorate" to address.governorate!!.namePrimaryLang!!,
                    "city" to address.city!!.namePrimaryLang!!,
                    "area" to address.area!!.namePrimaryLang!!,
                    "receiverName" to address.receiverName!!
                )
                if (address.street != null) {
                    shippingAddress!!["street"] = address.street!!.namePrimaryLang!!
                }
            } else {
                isProcessing = false
                ToastHelper.showToast(activty, activty.getString(R.string.invalid_address))
                return
            }
        }

        // Branches for the codes that don't use a card all return here. Any other code continues
        // to the card flows below.
        when (selectedMethod) {
            "MWALLET" -> {
                submitMobileWallet(isMobileWallet, isCashDelivery, phoneNumber)
                return
            }
            "CashOnDelivery" -> {
                // These branches hash header, footer, profile id, the method code, the amount
                // converted by PaymentUtils.toWesternDigits, and the placeholder. The card, wallet
                // and installment hashes use params["amount"] as it is.
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
                val params = PaymentUtils.buildPaymentParams(selectedMethod)
                val signature = if (PaymentLauncher.launchModel?.signature != null) {
                    PaymentLauncher.launchModel?.signature ?: ""
                } else {
                    Sha256Hasher.hash(
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                            "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                            customerProfileId + selectedMethod +
                            PaymentUtils.toWesternDigits(params["amount"].toString()) +
                            PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                    )
                }
                params["signature"] = signature
                addSelectedAddress(params)
                // These branches attach the couponRequest argument, not the stored coupon field.
                // CashOnDelivery and PayAtZaltevex also skip loyalty points.
                if (couponRequest != null) {
                    params["couponValidationRequest"] = couponRequest
                }
                // Sent with requestPayRefNo rather than submitPrimaryTransaction;
                // paymentResultState refers to paymentViewModel.payRefNoState.
                paymentViewModel.requestPayRefNo(params)
                return
            }
            "PayAtZaltevex" -> {
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
                val params = PaymentUtils.buildPaymentParams(selectedMethod)
                val signature = if (PaymentLauncher.launchModel?.signature != null) {
                    PaymentLauncher.launchModel?.signature ?: ""
                } else {
                    Sha256Hasher.hash(
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                            "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                            customerProfileId + selectedMethod +
                            PaymentUtils.toWesternDigits(params["amount"].toString()) +
                            PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                    )
                }
                params["signature"] = signature
                addSelectedAddress(params)
                if (couponRequest != null) {
                    params["couponValidationRequest"] = couponRequest
                }
                paymentViewModel.requestPayRefNo(params)
                return
            }
            "VALU" -> {
                // A null customer code stops without a message. Otherwise the OTP dialog collects
                // a code, and confirmValuPayment is then called with tenure 0. isProcessing stays
                // set while the dialog is open.
                if (valuCustomerCode == null) {
                    isProcessing = false
                    return
                }
                OtpDialog.show(activty, object : OtpDialog.Listener {
                    override fun onOtpEntered(otp: String) {
                        confirmValuPayment(valuCustomerCode, 0, otp)
                    }
                })
                return
            }
            "Forsa" -> {
                // Forsa requests are built by submitForsaPayment and payForsa, not by
                // startPayment.
                isProcessing = false
                return
            }
            "CashAccount" -> {
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
                val params = PaymentUtils.buildPaymentParams(selectedMethod)
                val signature = if (PaymentLauncher.launchModel?.signature != null) {
                    PaymentLauncher.launchModel?.signature ?: ""
                } else {
                    Sha256Hasher.hash(
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                            "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                            customerProfileId + selectedMethod +
                            PaymentUtils.toWesternDigits(params["amount"].toString()) +
                            PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                    )
                }
                params["signature"] = signature
                addSelectedAddress(params)
                addLoyaltyPoints(params)
                // Only this branch adds the cash account.
                addCashAccount(params)
                if (couponRequest != null) {
                    params["couponValidationRequest"] = couponRequest
                }
                paymentViewModel.requestPayRefNo(params)
                return
            }
            "Loyalty" -> {
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
                val params = PaymentUtils.buildPaymentParams(selectedMethod)
                val signature = if (PaymentLauncher.launchModel?.signature != null) {
                    PaymentLauncher.launchModel?.signature ?: ""
                } else {
                    Sha256Hasher.hash(
                        "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                            "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                            customerProfileId + selectedMethod +
                            PaymentUtils.toWesternDigits(params["amount"].toString()) +
                            PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
                    )
                }
                params["signature"] = signature
                addSelectedAddress(params)
                addLoyaltyPoints(params)
                if (couponRequest != null) {
                    params["couponValidationRequest"] = couponRequest
                }
                paymentViewModel.requestPayRefNo(params)
                return
            }
        }

        // Saved card flow: the customer has no card token yet but may pay with a stored card.
        if (PaymentLauncher.launchModel?.launchCustomerModel?.cardToken?.isEmpty() == true &&
            PaymentLauncher.launchModel?.isPayWithCardToken == true &&
            PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId?.isEmpty() == false
        ) {
            if (card == null) {
                ToastHelper.showToast(activty, activty.getString(R.string.please_select_card_first))
                isProcessing = false
                return
            }
            // On the AVL screen the installment choice is ignored and the card is paid in full.
            if (isInstallment && PaymentLauncher.screen != PaymentLauncher.PaymentScreen.AVL) {
                if (planId == null) {
                    ToastHelper.showToast(activty, activty.getString(R.string.please_select_plan_first))
                    isProcessing = false
                    return
                }
                // The dialog reply comes later, and the submitters then read whatever the stored
                // fields hold at that moment.
                CvvDialog.show(activty, card.cardHolderName, object : CvvDialog.Listener {
                    override fun onCancel() {
                        isProcessing = false
                    }

                    override fun onConfirm(cvv: String, cardHolderName: String) {
                        // For a card with no saved holder name, the typed name is saved through
                        // setCardToken and written onto the card object, so the submission below
                        // uses it. A card that already has a name keeps it, and the typed name is
                        // not used.
                        if (card.cardHolderName.isNullOrEmpty()) {
                            setCardToken(card.token.toString(), cardHolderName, card.accountTypeCode ?: "")
                            card.cardHolderName = cardHolderName
                        }
                        // A planId of -1 pays the whole amount with the token. planId is smart
                        // cast to Int by the null check above.
                        if (planId == -1) {
                            submitTokenPayment(card, cvv, card.cardHolderName.toString())
                        } else {
                            submitInstallmentTokenPayment(card, planId, cvv, card.cardHolderName.toString())
                        }
                    }
                })
                return
            }
            // This brand skips the CVV dialog and submits an empty CVV and holder name, so the
            // signature hashes both as empty strings.
            if (card.brand.equals("Beanos Card")) {
                submitTokenPayment(card, "", "")
                return
            }
            CvvDialog.show(activty, card.cardHolderName, object : CvvDialog.Listener {
                override fun onCancel() {
                    isProcessing = false
                }

                override fun onConfirm(cvv: String, cardHolderName: String) {
                    if (card.cardHolderName.isNullOrEmpty()) {
                        setCardToken(card.token.toString(), cardHolderName, card.accountTypeCode ?: "")
                        card.cardHolderName = cardHolderName
                    }
                    submitTokenPayment(card, cvv, card.cardHolderName.toString())
                }
            })
            return
        }

        if (isInstallment && PaymentLauncher.screen != PaymentLauncher.PaymentScreen.AVL) {
            // The first failing check wins, and after the null checks cardDetails and planId are
            // smart cast to non-null. For example, planId 3 with a full card but an empty CVV
            // shows enter_cvv, while the same card with planId -1 is paid in full by
            // submitCardPayment.
            val message = when {
                planId == null -> activty.getString(R.string.please_select_plan_first)
                cardDetails == null -> activty.getString(R.string.please_select_card_first)
                cardDetails.cardNumber.isNullOrEmpty() -> activty.getString(R.string.error_valid_card)
                cardDetails.cardHolderName.isNullOrEmpty() -> activty.getString(R.string.error_valid_card_name)
                cardDetails.cardExpiryMonth.isNullOrEmpty() -> activty.getString(R.string.error_valid_expiry_date)
                cardDetails.cardExpiryYear.isNullOrEmpty() -> activty.getString(R.string.error_valid_expiry_date)
                cardDetails.cvv.isNullOrEmpty() -> activty.getString(R.string.enter_cvv)
                else -> {
                    if (planId == -1) {
                        submitCardPayment(cardDetails, items, extraItems, avlAmount)
                        return
                    }
                    submitInstallmentCardPayment(cardDetails, planId)
                    return
                }
            }
            ToastHelper.showToast(activty, message)
        } else {
            // Path for a non-installment payment or the AVL screen: the same card checks without
            // the plan, with messages taken from the application instead of the activity.
            val message = when {
                cardDetails == null -> application.getString(R.string.add_your_card_details)
                cardDetails.cardNumber.isNullOrEmpty() -> application.getString(R.string.error_valid_card)
                cardDetails.cardHolderName.isNullOrEmpty() -> application.getString(R.string.error_valid_card_name)
                cardDetails.cardExpiryMonth.isNullOrEmpty() -> application.getString(R.string.error_valid_expiry_date)
                cardDetails.cardExpiryYear.isNullOrEmpty() -> application.getString(R.string.error_valid_expiry_date)
                cardDetails.cvv.isNullOrEmpty() -> application.getString(R.string.enter_cvv)
                else -> {
                    submitCardPayment(cardDetails, items, extraItems, avlAmount)
                    return
                }
            }
            ToastHelper.showToast(application, message)
        }
        // Reached only after a validation toast, because every branch that submits returns first.
        isProcessing = false
    }

    fun toggleLoading() {
        visible = !visible
        loading.postValue(visible)
    }

    /**
     * The code is stored first, even when it is empty. A null or empty code posts error 112 to
     * couponState without calling validateCoupon. chargeItems!! throws when the launch model or
     * its items are null.
     */
    fun applyCouponPayment(couponCode: String?) {
        this.couponCode = couponCode
        if (couponCode.isNullOrEmpty()) {
            couponState.postValue(Resource.error(112, application.getString(R.string.error_empty_coupon_code), null))
            return
        }
        val cartItems = ArrayList<CartItem>()
        for (item in PaymentLauncher.launchModel?.chargeItems!!) {
            // Charge item fields are copied as they stand: code goes to productId and itemCode,
            // icon to price, url to description, label to quantity and type to imageUrl.
            cartItems.add(
                CartItem(
                    productId = item.code,
                    price = item.icon,
                    description = item.url,
                    sku = null,
                    quantity = item.label,
                    itemCode = item.code,
                    imageUrl = item.type
                )
            )
        }
        val cart = Cart(cartItems)
        try {
            BillViewModel.logEvent(AnalyticsEvent(R.string.apply_coupon, AnalyticsEvent.screenName(), cart.totalAmount))
        } catch (exception: Exception) {
            // Analytics errors are ignored.
        }
        val language = if (PaymentLauncher.languages == PaymentLauncher.Language.ENGLISH) "EN" else "AR"
        val amount = PaymentUtils.calculateTotal()
        // Saved in coupon before validateCoupon is called. Submissions made after this attach it
        // until clearCoupon runs.
        coupon = PurchaseRequest(language, couponCode, null, cartItems, amount)
        couponViewModel.validateCoupon(coupon!!)
    }

    /**
     * On the AVL screen the params come from buildAvlPaymentParams with "CARD" and the given items
     * and amount; elsewhere they come from buildPaymentParams("PayUsingCC"). In both cases the
     * computed hash uses "PayUsingCC" and params["amount"], with expiry year before expiry month.
     */
    fun submitCardPayment(cardDetails: CardDetails, items: ArrayList<Any>? = null, extraItems: ArrayList<Any>? = null, avlAmount: Double? = null) {
        val params = if (PaymentLauncher.screen == PaymentLauncher.PaymentScreen.AVL) {
            PaymentUtils.buildAvlPaymentParams("CARD", items, extraItems, avlAmount)
        } else {
            PaymentUtils.buildPaymentParams("PayUsingCC")
        }
        val signature = if (PaymentLauncher.launchModel?.signature != null) {
            PaymentLauncher.launchModel?.signature ?: ""
        } else {
            val placeHolder = if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
                PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            } else {
                PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            }.toString()
            val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
            Sha256Hasher.hash(
                "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                    customerProfileId + "PayUsingCC" + params["amount"] + cardDetails.cardNumber +
                    cardDetails.cardExpiryYear + cardDetails.cardExpiryMonth + cardDetails.cvv + placeHolder
            )
        }

        params["signature"] = signature
        params["cardNumber"] = cardDetails.cardNumber
        params["cardExpiryYear"] = cardDetails.cardExpiryYear
        params["cardExpiryMonth"] = cardDetails.cardExpiryMonth
        params["cvv"] = cardDetails.cvv
        params["cardHolderName"] = cardDetails.cardHolderName

        if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
            params["enable3DS"] = true
            params["returnUrl"] = "https://www.google.com"
            params["authCaptureModePayment"] = PaymentLauncher.launchModel?.isAuthCaptureMode
        }

        addSelectedAddress(params)
        addLoyaltyPoints(params)
        coupon?.let { params["couponValidationRequest"] = it }

        paymentViewModel.submitPrimaryTransaction(params)
    }

    /**
     * paymentId is passed on as given, or null when left out. The charge request carries
     * forsaInquiryRq set to true.
     */
    fun submitForsaPayment(customerNumber: String, paymentId: String? = null) {
        val paymentRequest = buildPaymentRequest(customerNumber, "Forsa")
        val forsaRequest = ForsaCreateTrxRequest(
            chargeRequest = paymentRequest,
            customerMobileNumber = customerNumber,
            paymentId = paymentId,
        )
        paymentViewModel.createForsaTransaction(forsaRequest)
    }

    /** Pays the Forsa plan opened for this phone with the code sent to it (payments/charge). */
    fun payForsa(customerNumber: String, otp: String) {
        // The copy replaces only paymentMethod and otpValue, so the signature built inside
        // buildValuBillRequest is kept.
        paymentViewModel.payValu(buildValuBillRequest(ValUBillData(mobileNumber = customerNumber)).copy(paymentMethod = "Forsa", otpValue = otp))
    }

    /**
     * Reads launch data at call time. At most one inquiry flag is true, chosen by an exact match
     * on the method string: "Forsa" sets forsaInquiryRq and clears the other two, and any other
     * string clears all three. The language is always "en-gb" here.
     */
    fun buildPaymentRequest(phoneNumber: String, paymentMethod: String, merchantRefNumber: String? = null): ChargeRequest {
        val paymentRequest = ChargeRequest().apply {
            val launchModel = PaymentLauncher.launchModel
            this.merchantCode = launchModel?.launchMerchantModel?.header
            this.merchantRefNum = merchantRefNumber ?: launchModel?.launchMerchantModel?.footer
            this.customerProfileId = launchModel?.launchCustomerModel?.customerProfileId
            this.customerMobile = launchModel?.launchCustomerModel?.customerMobile
            this.customerName = launchModel?.launchCustomerModel?.customerName
            this.customerEmail = launchModel?.launchCustomerModel?.customerEmail
            this.chargeItems = launchModel?.chargeItems
            this.authCaptureModePayment = launchModel?.isAuthCaptureMode
            this.enable3DS = launchModel?.isAllow3DPayment
            this.returnUrl = "https://www.google.com"
            this.paymentSource = "NEW_PLUGIN"
            this.saveCardInfo = false
            this.authenticationInitiated = false
            this.valuInquiryRq = paymentMethod == "VALU"
            this.forsaInquiryRq = paymentMethod == "Forsa"
            this.souhoolaInquiryRq = paymentMethod == "SOUHOOLA"
            this.nbeOtpRequest = false
            this.skipMailAndMobile = false
            this.language = "en-gb"
            this.amount = PaymentUtils.calculateTotal()
            this.paymentMethod = paymentMethod
            this.signature = if (merchantRefNumber == null) buildSignature(phoneNumber) else buildSignature(phoneNumber, merchantRefNumber)
        }

        return paymentRequest
    }

    /**
     * Token card payment. The hash takes the token and the CVV, and both may be empty for the
     * brand that skips the dialog. The 3DS keys are added after the address and loyalty keys.
     */
    fun submitTokenPayment(card: CardInfo, cvv: String, cardHolderName: String) {
        val params = PaymentUtils.buildPaymentParams("PayUsingCC")
        val signature = if (PaymentLauncher.launchModel?.signature != null) {
            PaymentLauncher.launchModel?.signature ?: ""
        } else {
            val placeHolder = if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
                PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            } else {
                PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            }.toString()
            val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
            Sha256Hasher.hash(
                "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                    customerProfileId + "PayUsingCC" + params["amount"].toString() + card.token + cvv + placeHolder
            )
        }

        params["signature"] = signature
        params["cardToken"] = card.token
        params["cvv"] = cvv
        params["cardHolderName"] = cardHolderName

        addSelectedAddress(params)
        addLoyaltyPoints(params)

        if (PaymentLauncher.launchModel?.isAllow3DPayment == true) {
            params["enable3DS"] = true
            params["returnUrl"] = "https://www.google.com"
            params["authCaptureModePayment"] = PaymentLauncher.launchModel?.isAuthCaptureMode
        }

        coupon?.let { params["couponValidationRequest"] = it }

        paymentViewModel.submitPrimaryTransaction(params)
    }

    fun calculateTransactions() {
        // Passes the launch header, which the other requests send as merchantCode, to
        // loadInstalments; a null header is passed through as null.
        paymentViewModel.loadInstalments(PaymentLauncher.launchModel?.launchMerchantModel?.header)
    }

    /**
     * Builds the VALU payment map. The hash covers header, footer, profile id, "VALU", amount and
     * customer code. valUBillData carries tenure, OTP and customer code; amountPaid copies
     * params["amount"], and the reference, transaction id and description are empty strings.
     */
    fun confirmValuPayment(customerCode: String, selectedTenure: Int, otpCode: String) {
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
        val params = PaymentUtils.buildPaymentParams("VALU")
        val signature = if (PaymentLauncher.launchModel?.signature != null) {
            PaymentLauncher.launchModel?.signature ?: ""
        } else {
            Sha256Hasher.hash(
                "${PaymentLauncher.launchModel?.launchMerchantModel?.header}" +
                    "${PaymentLauncher.launchModel?.launchMerchantModel?.footer}" +
                    customerProfileId + "VALU" + params["amount"] + customerCode +
                    PaymentLauncher.launchModel?.launchMerchantModel?.placeholder
            )
        }
        params["signature"] = signature
        params["valuCustomerCode"] = customerCode
        params["valUBillData"] = hashMapOf(
            "tenure" to selectedTenure,
            "otpValue" to otpCode,
            "orderRefNo" to "",
            "customerCode" to customerCode,
            "transactionId" to "",
            "amountPaid" to params["amount"],
            "purchaseDesc" to ""
        )
        paymentViewModel.makeValuPayment(params)
    }

    fun clearCoupon() {
        // Posts null to the shared coupon result, forgets the applied coupon and clears the
        // merchant info view model.
        couponState.setValue(null)
        coupon = null
        merchantInfoViewModel.clear()
    }

    fun openUrl(url: String) {
        cardsListViewModel.getCardsList(url)
    }

    fun setCardToken(token: String, cardHolderName: String, accountTypeCode: String) {
        val map = HashMap<String, String>()
        // The card token is sent as accountId, together with the typed holder name and the account
        // type code.
        map["accountId"] = token
        map["cardHolderName"] = cardHolderName
        map["accountTypeCode"] = accountTypeCode
        // Both consumers ignore what they get, so the outcome of saving is neither awaited nor
        // reported, and the payment goes ahead regardless.
        paymentViewModel.updateCardHolderName(map).subscribe(NoOpSuccessConsumer, NoOpErrorConsumer)
    }

    fun filterInstallmentPlans(
        enteredCardNumber: String,
        installmentPlans: ArrayList<InstallmentOption>,
        paymentMethod: PaymentMethod?
    ): ArrayList<InstallmentOption> {
        val result = ArrayList<InstallmentOption>()
        // A number with fewer than 6 digits returns an empty list, which also leaves out the
        // full-payment option. The input list is only read, never changed.
        if (enteredCardNumber.length >= 6) {
            val bin = enteredCardNumber.take(6)
            val iterator = installmentPlans.iterator()
            while (iterator.hasNext()) {
                val option = iterator.next()
                // A plan applies to the cards whose number starts with one of its account type's BINs.
                if (option.installmentPlan?.accountType?.paNumbers?.any { bin.startsWith(it) } == true) {
                    result.add(option)
                }
            }
        }
        // The full-payment option goes first only when at least one plan matched and the method is
        // known and isn't "Installment". For example, "5123456789012346" gives the bin "512345",
        // so a plan listing "5123" matches, and with another method code the result is the -1
        // option followed by that plan.
        if (result.size > 0 && paymentMethod != null && paymentMethod.code != "Installment") {
            result.add(0, buildFullPaymentOption())
        }
        return result
    }

    fun confirmValuOtp(otp: String, phoneNumber: String, orderId: String) {
        // The charge request is signed with the phone number, and the OTP request carries orderId,
        // phone and code.
        val request = ValidateOtpRequest().apply {
            chargeRequest = buildPaymentRequest(phoneNumber, "VALU")
            valUOtpValidationRequest = buildOtpRequest(orderId, phoneNumber, otp)
        }
        paymentViewModel.validateValu(request)
    }

    fun requestCustomerLink(phoneNumber: String) {
        paymentViewModel.getCustomerStatus(phoneNumber)
    }

    /**
     * Asks the back end whether an unpaid wallet order has been paid since; the answer goes to
     * cancelState, where the receipt shows a paid order as paid (status 200).
     */
    fun cancelPayment(orderRefNumber: String) {
        // Loading is posted first, then the outcome. Success posts the status code, or 0 when it
        // is null; errors post 113 for NoInternetException and 112 for anything else.
        cancelState.postValue(Resource.loading(null))
        paymentViewModel.fetchCardPaymentOptions(PaymentUtils.buildOrderStatusParams(orderRefNumber))
            .subscribe(
                { cancelState.postValue(Resource.success(it.statusCode ?: 0, it)) },
                { cancelState.postValue(Resource.error(if (it is NoInternetException) 113 else 112, it.message.toString(), null)) }
            )
    }

    fun fetchTransactionStatus(orderRefNumber: String) {
        val map = PaymentUtils.buildOrderStatusParams(orderRefNumber)
        transactionStatusState.postValue(Resource.loading(null))
        paymentViewModel.fetchCardPaymentOptions(map)
            .subscribe(
                { paymentDetails: PaymentDetails ->
                    try {
                        // Only status 200 counts as success. A null status makes statusCode!!
                        // throw inside the try, so the catch posts error 112 with the exception's
                        // message. A status such as 404 with a description posts error 404 with
                        // that description and the details, and a null description on a non-200
                        // status also ends up in the catch.
                        if (paymentDetails.statusCode == null || paymentDetails.statusCode != 200) {
                            transactionStatusState.postValue(Resource.error(paymentDetails.statusCode!!, paymentDetails.statusDescription!!.toString(), paymentDetails))
                        } else {
                            transactionStatusState.postValue(Resource.success(paymentDetails.statusCode ?: 0, paymentDetails))
                        }
                    } catch (exception: Exception) {
                        transactionStatusState.postValue(Resource.error(112, exception.message.toString(), null))
                    }
                },
                { throwable: Throwable ->
                    if (throwable is NoInternetException)
                        transactionStatusState.postValue(Resource.error(113, "Check internet", null))
                    else
                        transactionStatusState.postValue(Resource.error(112, throwable.message.toString(), null))
                }
            )
    }

    fun buildTenureRequest(
        phoneNumber: String,
        orderId: String,
        financedAmount: Double,
        downPayment: Double,
        cashbackAmount: Double,
        toUAmount: Double,
        tenureList: InstallmentTenure
    ): ValUCustomerVerificationRequest {
        // The tenure's adminFees and tenorMonth fill adminFees and tenure; all the amounts are
        // copied unchanged.
        val plan = ValUCustomerVerificationRequest().apply {
            this.mobileNumber = phoneNumber
            this.orderId = orderId
            this.adminFees = tenureList.adminFees
            this.downPayment = downPayment
            this.toUAmount = toUAmount
            this.cashbackAmount = cashbackAmount
            this.tenure = tenureList.tenorMonth
            this.financedAmount = financedAmount
        }
        return plan
    }

    fun releaseResources() {
        installmentViewModel.loadInstallments()
    }
}
