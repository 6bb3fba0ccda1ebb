/*
 * Exposes the loyalty network calls as RxJava Singles. Each method passes its arguments straight
 * to the apiService() that BaseViewModel provides and returns the Single without subscribing, so
 * callers choose the threads and subscribe themselves.
 */
package app.loyalty

import app.fragment.BaseViewModel
import io.reactivex.Single
import app.model.LoyaltyTransactionsResponse
import app.model.RewardResponse
import app.model.VoucherListResponse
import app.model.WalletLookup
import points.PointsBalance

class LoyaltyRepository : BaseViewModel() {
    fun findVouchers(merchantAccNo: String, mobileNo: String): Single<ArrayList<RewardResponse>> =
        apiService().findVouchers(merchantAccNo, mobileNo)

    fun getCustomer(): Single<WalletLookup> = apiService().getCustomer()

    /**
     * The nullable page and pageSize values are forwarded unchanged, so paging is decided entirely
     * by the caller.
     */
    fun getLoyaltyTransactions(
        merchantAccNo: String,
        mobileNo: String,
        page: Int?,
        pageSize: Int?
    ): Single<LoyaltyTransactionsResponse> =
        apiService().getLoyaltyTransactions(merchantAccNo, mobileNo, page, pageSize)

    fun getLoyaltyRewards(
        merchantAccNo: String,
        mobileNo: String,
        page: Int?,
        pageSize: Int?
    ): Single<VoucherListResponse> =
        apiService().getLoyaltyRewards(merchantAccNo, mobileNo, page, pageSize)

    /**
     * The map is sent as given; LoyaltyViewModel.buyVoucher writes merchantAccNo and mobileNo into
     * it before calling.
     */
    fun buyVoucher(request: HashMap<String, Any>): Single<PointsBalance> = apiService().buyVoucher(request)
}
