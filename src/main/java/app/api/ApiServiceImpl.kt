/*
 * Adapts the ApiHelper contract onto PaymentApi: each method makes exactly one PaymentApi call and
 * returns its result unchanged, most of them as an RxJava Single. Most calls get ApiConfig.apiPath
 * as their first argument. updateCardHolderName uses ApiConfig.customerPath instead, and
 * getCardsList, deleteCard and fetchFromUrl take a full URL from the caller and pass no path at
 * all. Some methods add fixed values such as a JSON content type, the "en-gb" language or
 * "SDK_ANDROID", and several reorder their arguments to fit PaymentApi's parameter list. The only
 * state is the PaymentApi instance passed to the constructor.
 */
package app.api

import app.model.ActionResponse
import app.model.BaseResponse
import app.model.AccountInfo
import app.model.ApiResponse
import app.model.CardResponse
import app.model.CardsResponse
import app.model.DeliveryAddress
import app.model.DeliveryInfo
import app.model.DiscountGift
import app.model.ForsaCreateTrxRequest
import app.model.ForsaCreateTrxResponse
import app.model.GroupHolder
import app.model.InstallmentOption
import app.model.SoholaInstallmentPlansRequest
import app.model.SoholaInstallmentPlansResponse
import app.model.LoyaltyTransactionsResponse
import app.model.OrderResponse
import app.model.PaymentDetails
import app.model.StatusResponse
import app.model.ValuPlansRequest
import app.model.ValuPlansResponse
import app.model.VerifyCustomerRequest
import app.model.VerifyCustomerResponse
import app.model.VoucherListResponse
import app.model.Governorate
import app.model.RewardResponse
import app.model.WalletLookup
import app.model.ValidateOTPRequest
import app.model.ValidateOTPResponse
import app.model.PaymentRequest
import app.model.GetCustomerStatus
import app.payment.util.ApiConfig
import io.reactivex.Single
import okhttp3.ResponseBody
import points.PointsBalance
import retrofit2.Call
import retrofit2.Response

/**
 * Each method forwards to PaymentApi unchanged, passing its arguments in PaymentApi's order and
 * ApiConfig.apiPath as the path; no retries, caching or error mapping happen here.
 */
class ApiServiceImpl(private val apiService: PaymentApi) : ApiHelper {
    /**
     * The result keeps the retrofit2 Response wrapper, so the subscriber can read the HTTP status
     * and headers as well as the parsed list.
     */
    override fun createForsaTrx(request: ForsaCreateTrxRequest?): Single<Response<ArrayList<ForsaCreateTrxResponse>>> {
        return apiService.createForsaTrx(ApiConfig.apiPath, request)
    }

    /**
     * The url is passed as is and ApiConfig.apiPath is not added, so any path the request needs
     * must already be part of it.
     */
    override fun getCardsList(url: String): Single<CardsResponse> {
        return apiService.fetchRawFromUrl(url)
    }

    override fun cardPayment(body: Any?): Single<ActionResponse> {
        return apiService.makeCardPayment(ApiConfig.apiPath, body)
    }

    override fun addAddress(
            body: Any?,
            authHeader: String,
            headers: HashMap<String, String>?
    ): Single<DeliveryAddress> {
        // PaymentApi takes the header map before the auth header, the reverse of this method's
        // parameter order, so the two are swapped here; a null header map is passed on as null.
        return apiService.addAddress(ApiConfig.apiPath, headers, authHeader, body)
    }

    override fun getLoyaltyTransactions(
            merchantAccNo: String,
            mobileNo: String,
            pageNumber: Int?,
            pageSize: Int?
    ): Single<LoyaltyTransactionsResponse> {
        // pageNumber and pageSize may be null and are passed on unchanged; how a null is sent is
        // left to PaymentApi.
        return apiService.getLoyaltyPointsHistory(ApiConfig.apiPath, merchantAccNo, mobileNo, pageNumber, pageSize)
    }

    override fun makeValuPayment(body: Any?): Single<BaseResponse> {
        return apiService.makeValuPayment(ApiConfig.apiPath, body)
    }

    override fun createPayRefNo(body: Any?): Single<OrderResponse> {
        return apiService.createPayRefNo(ApiConfig.apiPath, body)
    }

    /**
     * This method is not part of ApiHelper and returns a Call rather than a Single, so the caller
     * chooses whether to run it with execute or enqueue.
     */
    fun fetchFromUrl(url: String): Call<GroupHolder> {
        return apiService.fetchFromUrl(url)
    }

    /**
     * The same full-URL rule as getCardsList applies: the url goes to deleteFromUrl without
     * ApiConfig.apiPath.
     */
    override fun deleteCard(url: String): Single<BaseResponse> {
        return apiService.deleteFromUrl(url)
    }

    override fun makeInstallments(
            headers: HashMap<String, String>?,
            query: HashMap<String, String>?
    ): Single<List<InstallmentOption>>  {
        // The query map is passed before the headers here, the reverse of this method's
        // parameters.
        return apiService.makeInstallmentPlansRequest(ApiConfig.apiPath, query, headers)
    }

    override fun findVouchers(
            merchantAccNo: String,
            mobileNo: String
    ): Single<ArrayList<RewardResponse>> {
        return apiService.getFindProgramVouchers(ApiConfig.apiPath, merchantAccNo, mobileNo)
    }

    override fun getCustomerStatus(phoneNumber: String): Single<GetCustomerStatus> {
        return apiService.getCustomerStatus(ApiConfig.apiPath, phoneNumber)
    }

    override fun validateValuOtp(bodyMap: ValidateOTPRequest): Single<ValidateOTPResponse> {
        return apiService.validateValuOtp(ApiConfig.apiPath, bodyMap)
    }

    override fun getMerchants(body: Any?): Single<AccountInfo> {
        return apiService.getMerchants(ApiConfig.apiPath, body)
    }

    override fun getCourier(body: Any?): Single<ArrayList<DeliveryInfo>> {
        return apiService.getCourier(ApiConfig.apiPath, body)
    }

    override fun editAddress(
            body: Any?,
            authHeader: String,
            headers: HashMap<String, String>?
    ): Single<DeliveryAddress> {
        // The argument order matches addAddress: path, then headers, then the auth header, then
        // the body.
        return apiService.editAddress(ApiConfig.apiPath, headers, authHeader, body)
    }

    override fun getAddressList(
            authHeader: String,
            headers: HashMap<String, String>?
    ): Single<ArrayList<DeliveryAddress>> {
        return apiService.getAddressList(ApiConfig.apiPath, headers, authHeader)
    }

    override fun getInstalments(accountNumber: String?): Single<ArrayList<InstallmentOption>> {
        // The content type and language are fixed here, so the device locale has no effect.
        return apiService.getInstalments(ApiConfig.apiPath, "application/json", "en-gb", accountNumber)
    }

    override fun validateCoupon(
            body: Any?,
            authHeader: String,
            headers: HashMap<String, String>?,
            query: HashMap<String, String>?
    ): Single<DiscountGift> {
        // The header map goes out as headers and the query map as query parameters; callers
        // must not merge them.
        return apiService.validateCoupon(ApiConfig.apiPath, body, authHeader, headers, query)
    }

    /**
     * As with createForsaTrx, the subscriber receives the retrofit2 Response wrapper, and a null
     * request body is passed on as null.
     */
    override fun getSoholaInstalments(bodyMap: SoholaInstallmentPlansRequest?): Single<Response<SoholaInstallmentPlansResponse>> {
        return apiService.getSoholaInstallmentsPlans(ApiConfig.apiPath, bodyMap)
    }

    /**
     * getStringResponse and initPayment make the identical PaymentApi.initPayment call with the
     * same arguments, so both yield the same raw string.
     */
    override fun getStringResponse(queryMap: HashMap<String, Any?>?): Single<String> {
        return apiService.initPayment(ApiConfig.apiPath, queryMap)
    }

    override fun initPayment(queryMap: HashMap<String, Any?>?): Single<String> {
        return apiService.initPayment(ApiConfig.apiPath, queryMap)
    }

    override fun fetchCardPaymentOptions(queryMap: HashMap<String, Any?>?): Single<PaymentDetails> {
        // The request goes through PaymentApi.getPaymentStatus, with the fixed value "SDK_ANDROID"
        // placed between the path and the query map.
        return apiService.getPaymentStatus(ApiConfig.apiPath, "SDK_ANDROID", queryMap)
    }

    override fun deleteAddress(
            authHeader: String,
            headers: HashMap<String, String>?,
            id: Int
    ): Single<ResponseBody> {
        // The address id moves to the first argument and the headers to the last. The raw
        // ResponseBody comes back unparsed, so the caller has to read it and close it.
        return apiService.deleteAddress(id, ApiConfig.apiPath, authHeader, headers)
    }

    override fun updateCardHolderName(
            body: HashMap<String, String>?,
            customerProfileId: String,
            merchantAccountNumber: String
    ): Single<ApiResponse> {

        // This is the only call here that uses ApiConfig.customerPath rather than apiPath; the
        // profile id and the merchant account number follow the body, in that order.
        return apiService.updateCardHolderName(
                ApiConfig.customerPath,
                body,
                customerProfileId,
                merchantAccountNumber
        )
    }

    override fun getValuPlans(bodyMap: ValuPlansRequest): Single<ValuPlansResponse> {
        return apiService.getValuPlans(ApiConfig.apiPath, bodyMap)
    }

    override fun makeBillUpload(body: Any?): Single<StatusResponse> {
        return apiService.makeBillUploadRq(ApiConfig.apiPath, body)
    }

    override fun getGovernorates(
            headers: HashMap<String, String>?,
            beID: String?
    ): Single<List<Governorate>> {
        return apiService.getGovernorates(ApiConfig.apiPath, headers, beID)
    }

    override fun getLoyaltyRewards(
            merchantAccNo: String,
            mobileNo: String,
            pageNumber: Int?,
            pageSize: Int?
    ): Single<VoucherListResponse> {
        return apiService.getLoyaltyVouchersHistory(ApiConfig.apiPath, merchantAccNo, mobileNo, pageNumber, pageSize)
    }

    override fun transactionWithToken(
            body: Any?,
            authHeader: String
    ): Single<PaymentDetails> {
        // This sends the same fixed JSON content type and "en-gb" language as transaction, plus
        // the caller's auth header ahead of the body.
        return apiService.makeMWalletPaymentWithToken(ApiConfig.apiPath, "application/json", "en-gb", authHeader, body)
    }

    override fun verifyValuCustomer(bodyMap: VerifyCustomerRequest): Single<VerifyCustomerResponse> {
        return apiService.verifyValuCustomer(ApiConfig.apiPath, bodyMap)
    }

    override fun payValu(bodyMap: PaymentRequest?): Single<OrderResponse> {
        return apiService.makeValuPaymentRequest(ApiConfig.apiPath, bodyMap)
    }

    override fun transaction(body: Any?): Single<PaymentDetails> {
        // It differs from transactionWithToken only in passing no auth header.
        return apiService.makeMWalletPayment(ApiConfig.apiPath, "application/json", "en-gb", body)
    }

    override fun getCustomer(): Single<WalletLookup> {
        return apiService.getCustomerDataByToken(ApiConfig.apiPath)
    }

    override fun addCardDetail(map: HashMap<String, Any?>): Single<CardResponse> {
        return apiService.addCardDetail(ApiConfig.apiPath, map)
    }

    override fun buyVoucher(body: HashMap<String, Any>): Single<PointsBalance> {
        return apiService.buyVoucher(ApiConfig.apiPath, body)
    }
}
