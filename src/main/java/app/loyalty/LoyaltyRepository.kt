package app.loyalty

import app.fragment.BaseViewModel
import lc.i_2
import app.model.LoyaltyTransactionsResponse
import app.model.RewardResponse
import app.model.VoucherListResponse
import app.model.WalletLookup

/**
 * apiService() comes from BaseViewModel. Each method forwards its arguments unchanged, including
 * null page or pageSize, and adds no caching or error mapping.
 */
class LoyaltyRepository : BaseViewModel() {
    fun findVouchers(merchantAccNo: String, mobileNo: String): i_2<ArrayList<RewardResponse>> =
        apiService().findVouchers(merchantAccNo, mobileNo)

    fun getCustomer(): i_2<WalletLookup> = apiService().getCustomer()

    fun getLoyaltyTransactions(
        merchantAccNo: String,
        mobileNo: String,
        page: Int?,
        pageSize: Int?
    ): i_2<LoyaltyTransactionsResponse> =
        apiService().getLoyaltyTransactions(merchantAccNo, mobileNo, page, pageSize)

    fun getLoyaltyRewards(
        merchantAccNo: String,
        mobileNo: String,
        page: Int?,
        pageSize: Int?
    ): i_2<VoucherListResponse> =
        apiService().getLoyaltyRewards(merchantAccNo, mobileNo, page, pageSize)
}
