/*
 * Declares every request as an RxJava Single, which emits one reply or one error. Callers
 * therefore pick threads with subscribeOn and observeOn, as ChosenAddressViewModel does with
 * getCourier. The view models reach it through BaseViewModel.apiHelper. Bodies typed Any? or
 * HashMap are sent as the caller builds them; for getCourier that is a map holding
 * "governorateCode", which may be null.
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
import io.reactivex.Single
import okhttp3.ResponseBody
import points.PointsBalance
import retrofit2.Response

/**
 * The back end's calls as the view models and repositories make them; ApiServiceImpl answers them
 * through PaymentApi.
 */
interface ApiHelper {
    /**
     * Wrapped in Retrofit's Response, so a reply with an error status still arrives as a value and
     * the caller reads the status and body itself; getSoholaInstalments works the same way.
     */
    fun createForsaTrx(request: ForsaCreateTrxRequest?): Single<Response<ArrayList<ForsaCreateTrxResponse>>>
    fun getCardsList(url: String): Single<CardsResponse>
    fun cardPayment(body: Any?): Single<ActionResponse>
    /**
     * The address calls (add, edit, list and delete) take the authorization value as a separate
     * argument, with any further headers in the map.
     */
    fun addAddress(body: Any?, authHeader: String, headers: HashMap<String, String>?): Single<DeliveryAddress>
    fun getLoyaltyTransactions(merchantAccNo: String, mobileNo: String, pageNumber: Int?, pageSize: Int?): Single<LoyaltyTransactionsResponse>
    fun makeValuPayment(body: Any?): Single<BaseResponse>
    fun createPayRefNo(body: Any?): Single<OrderResponse>
    fun deleteCard(url: String): Single<BaseResponse>
    /**
     * Headers and query parameters arrive as two separate maps.
     */
    fun makeInstallments(headers: HashMap<String, String>?, query: HashMap<String, String>?): Single<List<InstallmentOption>>
    fun findVouchers(merchantAccNo: String, mobileNo: String): Single<ArrayList<RewardResponse>>
    fun getCustomerStatus(phoneNumber: String): Single<GetCustomerStatus>
    /**
     * validateValuOtp, verifyValuCustomer and getValuPlans take typed request objects, unlike the
     * map-bodied calls.
     */
    fun validateValuOtp(bodyMap: ValidateOTPRequest): Single<ValidateOTPResponse>
    fun getMerchants(body: Any?): Single<AccountInfo>
    fun getCourier(body: Any?): Single<ArrayList<DeliveryInfo>>
    fun editAddress(body: Any?, authHeader: String, headers: HashMap<String, String>?): Single<DeliveryAddress>
    fun getAddressList(authHeader: String, headers: HashMap<String, String>?): Single<ArrayList<DeliveryAddress>>
    fun getInstalments(accountNumber: String?): Single<ArrayList<InstallmentOption>>
    fun validateCoupon(body: Any?, authHeader: String, headers: HashMap<String, String>?, query: HashMap<String, String>?): Single<DiscountGift>
    fun getSoholaInstalments(bodyMap: SoholaInstallmentPlansRequest?): Single<Response<SoholaInstallmentPlansResponse>>
    /**
     * Both return the reply as a plain string, left for the caller to parse.
     */
    fun getStringResponse(queryMap: HashMap<String, Any?>?): Single<String>
    fun initPayment(queryMap: HashMap<String, Any?>?): Single<String>
    fun fetchCardPaymentOptions(queryMap: HashMap<String, Any?>?): Single<PaymentDetails>
    /**
     * Returns the raw body, so the caller decides how to read it.
     */
    fun deleteAddress(authHeader: String, headers: HashMap<String, String>?, id: Int): Single<ResponseBody>
    fun updateCardHolderName(body: HashMap<String, String>?, customerProfileId: String, merchantAccountNumber: String): Single<ApiResponse>
    fun getValuPlans(bodyMap: ValuPlansRequest): Single<ValuPlansResponse>
    fun makeBillUpload(body: Any?): Single<StatusResponse>
    fun getGovernorates(headers: HashMap<String, String>?, beID: String?): Single<List<Governorate>>
    fun getLoyaltyRewards(merchantAccNo: String, mobileNo: String, pageNumber: Int?, pageSize: Int?): Single<VoucherListResponse>
    /**
     * Takes only an authorization value, with no map of further headers, unlike the address calls.
     */
    fun transactionWithToken(body: Any?, authHeader: String): Single<PaymentDetails>
    fun verifyValuCustomer(bodyMap: VerifyCustomerRequest): Single<VerifyCustomerResponse>
    fun payValu(bodyMap: PaymentRequest?): Single<OrderResponse>
    fun transaction(body: Any?): Single<PaymentDetails>
    fun getCustomer(): Single<WalletLookup>
    fun addCardDetail(map: HashMap<String, Any?>): Single<CardResponse>
    fun buyVoucher(body: HashMap<String, Any>): Single<PointsBalance>
}
