package app.api

import app.model.ActionResponse
import app.model.BaseResponse
import app.model.CardHolderNameResponse
import app.model.CardResponse
import app.model.CardsResponse
import app.model.DeliveryAddress
import app.model.DeliveryInfo
import app.model.DiscountGift
import app.model.ForsaCreateTrxRequest
import app.model.ForsaPlan
import app.model.GroupHolder
import app.model.InstallmentOption
import app.model.InstallmentPlansRequest
import app.model.InstallmentPlansResponse
import app.model.LoyaltyTransactionsResponse
import app.model.OrderResponse
import app.model.PaymentDetails
import app.model.StatusResponse
import app.model.SubmitResponse
import app.model.ValuPlansRequest
import app.model.ValuPlansResponse
import app.model.VerifyCustomerRequest
import app.model.VerifyCustomerResponse
import app.model.VoucherListResponse
import app.model.Governorate
import app.model.RewardResponse
import app.model.WalletLookup
import app.model.ValidateOtpRequest
import app.model.ValidateOtpResponse
import app.model.PaymentRequest
import app.model.CustomerStatusResponse
import app.payment.util.ApiConfig
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Each method forwards to PaymentApi unchanged, only renaming arguments to the PaymentApi
 * parameter names; no retries, caching or error mapping happen here.
 */
class ApiServiceImpl(private val apiService: PaymentApi) : ApiHelper {
    /**
     * Wrapping the result in Response lets callers read the HTTP status and error body; with
     * Retrofit's RxJava adapter a non-2xx reply arrives as a success value, not as an error.
     */
    override fun createForsaTrx(request: ForsaCreateTrxRequest?): Single<Response<ArrayList<ForsaPlan>>> {
        return apiService.createForsaTrx(request = request)
    }

    override fun fetchRawFromUrl(url: String): Single<CardsResponse> {
        return apiService.fetchRawFromUrl(url)
    }

    /**
     * The nullable return type comes from ApiHelper, so callers must null-check it even though
     * this method passes the PaymentApi result straight through.
     */
    override fun makeCardPayment(body: Any?): Single<ActionResponse>? {
        return apiService.makeCardPayment(body = body)
    }

    override fun addAddress(
            body: Any?,
            authHeader: String,
            headers: HashMap<String, String>?
    ): Single<DeliveryAddress> {
        // The bearer token travels separately from the extra header map; both are passed through
        // as given.
        return apiService.addAddress(body = body, headers = headers, authorization = authHeader)
    }

    override fun getLoyaltyPointsHistory(
            merchantAccNo: String,
            mobileNo: String,
            pageNumber: Int?,
            pageSize: Int?
    ): Single<LoyaltyTransactionsResponse> {
        // A null page number or size is forwarded as null, leaving paging defaults to PaymentApi
        // and the server.
        return apiService.getLoyaltyPointsHistory(
                merchantAccountNumber = merchantAccNo,
                customerMobilNumber = mobileNo,
                pageNumber = pageNumber,
                pageSize = pageSize
        )
    }

    override fun makeValuPayment(body: Any?): Single<BaseResponse> {
        return apiService.makeValuPayment(body = body)
    }

    override fun createPayRefNo(body: Any?): Single<OrderResponse> {
        return apiService.createPayRefNo(body = body)
    }

    /**
     * Not part of ApiHelper and returns a Retrofit Call rather than a Single, so the caller must
     * execute or enqueue it and handle threading itself.
     */
    fun fetchFromUrl(url: String): Call<GroupHolder> {
        return apiService.fetchFromUrl(url)
    }

    override fun deleteFromUrl(url: String): Single<BaseResponse> {
        return apiService.deleteFromUrl(url)
    }

    override fun getInstallmentPlans(
            headers: HashMap<String, String>?,
            body: HashMap<String, String>?
    ): Single<List<InstallmentOption>>  {
        return apiService.makeInstallmentPlansRequest(body = body, headers = headers)
    }

    override fun getFindProgramVouchers(
            merchantAccNo: String,
            mobileNo: String
    ): Single<ArrayList<RewardResponse>> {
        return apiService.getFindProgramVouchers(
                merchantAccountNumber = merchantAccNo,
                customerMobilNumber = mobileNo
        )
    }

    override fun getCustomerStatus(phoneNumber: String): Single<CustomerStatusResponse> {
        return apiService.getCustomerStatus(mobileNumber = phoneNumber)
    }

    override fun validateValuOtp(bodyMap: ValidateOtpRequest): Single<ValidateOtpResponse> {
        return apiService.validateValuOtp(bodyMap = bodyMap)
    }

    override fun getMerchants(body: Any?): Single<VoucherListResponse> {
        return apiService.getMerchants(body = body)
    }

    override fun getCourier(body: Any?): Single<ArrayList<DeliveryInfo>> {
        return apiService.getCourier(body = body)
    }

    override fun makeMWalletPayment(
            body: Any?,
            authHeader: String,
            xMessageToken: HashMap<String, String>?
    ): Single<DeliveryAddress> {
        return apiService.editAddress(
                body = body,
                headers = xMessageToken,
                authorization = authHeader
        )
    }

    override fun getAddressList(
            authHeader: String,
            xMessageToken: HashMap<String, String>?
    ): Single<ArrayList<DeliveryAddress>> {
        return apiService.getAddressList(headers = xMessageToken, authorization = authHeader)
    }

    override fun getInstalments(contentTypes: String?): Single<ArrayList<InstallmentOption>> {
        // contentTypes is used as a path value, not as a header; the content type and language are
        // fixed here, so the device locale has no effect.
        return apiService.getInstalments(
                path = contentTypes,
                contentType = "application/json",
                language = "en-gb"
        )
    }

    override fun validateCoupon(
            body: Any?,
            authHeader: String,
            xMessageToken: HashMap<String, String>?,
            headers: HashMap<String, String>?
    ): Single<DiscountGift> {
        // Two separate header maps go out: xMessageToken and headers are passed as distinct
        // arguments and must not be merged by callers.
        return apiService.validateCoupon(
                body = body,
                headers = headers,
                authorization = authHeader,
                xMessageToken = xMessageToken
        )
    }

    /**
     * As with createForsaTrx, the Response wrapper exposes non-2xx replies to the caller instead
     * of failing the Single.
     */
    override fun getSoholaInstallmentsPlans(bodyMap: InstallmentPlansRequest?): Single<Response<InstallmentPlansResponse>> {
        return apiService.getSoholaInstallmentsPlans(bodyMap = bodyMap)
    }

    override fun getStringResponse(queryMap: HashMap<String, Any>?): Single<String> {
        return apiService.getStringResponse(map = queryMap)
    }

    override fun initPayment(queryMap: HashMap<String, Any>?): Single<CardResponse>? {
        return apiService.initPayment(map = queryMap)
    }

    override fun getPaymentStatus(queryMap: HashMap<String, Any>?): Single<PaymentDetails>? {
        return apiService.getPaymentStatus(map = queryMap)
    }

    override fun deleteAddress(
            authHeader: String,
            xMessageToken: HashMap<String, String>?,
            id: Int
    ): Single<ResponseBody> {
        // The caller receives a raw ResponseBody and must consume or close it to release the
        // connection.
        return apiService.deleteAddress(id, authorization = authHeader, headers = xMessageToken)
    }

    override fun updateCardHolderName(
            body: HashMap<String, String>?,
            customProfileID: String,
            merchantAccountNumber: String
    ): Single<CardHolderNameResponse> {

        // Arguments are positional here, so their order must match the PaymentApi signature; the
        // customer path always comes from ApiConfig.
        return apiService.updateCardHolderName(
                ApiConfig.customerPath,
                body,
                customProfileID,
                merchantAccountNumber
        )
    }

    override fun getValuPlans(bodyMap: ValuPlansRequest): Single<ValuPlansResponse> {
        return apiService.getValuPlans(bodyMap = bodyMap)
    }

    override fun submitRequest(body: Any?): Single<SubmitResponse> {
        return apiService.submitRequest(body = body)
    }

    override fun getGovernorates(
            xMessageToken: HashMap<String, String>?,
            authorization: String?
    ): Single<List<Governorate>>? {
        return apiService.getGovernorates(
                headers = xMessageToken,
                authorization = authorization
        )
    }

    override fun getLoyaltyVouchersHistory(
            merchantAccNo: String,
            mobileNo: String,
            pageNumber: Int?,
            pageSize: Int?
    ): Single<StatusResponse> {
        return apiService.getLoyaltyVouchersHistory(
                merchantAccountNumber = merchantAccNo,
                customerMobilNumber = mobileNo,
                pageNumber = pageNumber,
                pageSize = pageSize
        )
    }

    override fun makeMWalletPaymentWithLanguage(
            body: Any?,
            authHeader: String
    ): Single<PaymentDetails> {
        // Language and content type are fixed to "en-gb" and JSON regardless of the app's locale.
        return apiService.makeMWalletPaymentWithLanguage(
                body = body,
                language = "en-gb",
                contentType = "application/json",
                authorization = authHeader
        )
    }

    override fun verifyValuCustomer(bodyMap: VerifyCustomerRequest): Single<VerifyCustomerResponse> {
        return apiService.verifyValuCustomer(bodyMap = bodyMap)
    }

    override fun makeValuPaymentRequest(bodyMap: PaymentRequest?): Single<OrderResponse> {
        return apiService.makeValuPaymentRequest(bodyMap = bodyMap)
    }

    override fun getWalletLookup(body: Any?): Single<PaymentDetails> {
        return apiService.makeMWalletPayment(
                language = "en-gb",
                contentType = "application/json",
                body = body
        )
    }

    override fun getWalletInfo(): Single<WalletLookup> {
        return apiService.getWalletInfo()
    }
}
