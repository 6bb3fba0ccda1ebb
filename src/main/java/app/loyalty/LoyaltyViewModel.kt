package app.loyalty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.w_2
import core.ServiceLocator
import app.model.LoyaltyPointsHistoryItem
import app.model.LoyaltyVouchersHistoryItem
import app.model.RewardResponse
import app.model.WalletLookup
import app.api.NoInternetException
import app.payment.PaymentLauncher
import points.PointsBalance
import app.payment.util.ApiConfig
import app.payment.util.Resource

class LoyaltyViewModel : ViewModel() {

    private val loyaltyRepository: LoyaltyRepository = ServiceLocator.provideLoyaltyRepository()
    private val merchantAccNo: String
    private val mobileNo: String
    private val loyaltyId: String

    /**
     * Index of the next page to request, starting at 0. Only loadTransactions advances it.
     */
    var transactionPage: Int = 0
        private set
    /**
     * Null until the first page arrives. Later pages are appended to this same list.
     */
    var transactions: ArrayList<LoyaltyPointsHistoryItem>? = null

    var rewardPage: Int = 0
        private set
    var rewards: ArrayList<LoyaltyVouchersHistoryItem>? = null

    var totalTransactionPages: Int? = null
    var totalRewardPages: Int? = null

    val transactionsState = w_2<Resource<ArrayList<LoyaltyPointsHistoryItem>>>()
    val rewardsState = w_2<Resource<ArrayList<LoyaltyVouchersHistoryItem>>>()
    val vouchersState = w_2<Resource<ArrayList<RewardResponse>>>()
    val customerState = w_2<Resource<WalletLookup>>()
    val pointsState = w_2<Resource<PointsBalance>>()

    private val disposables = oc.a_2()

    init {
        // All three values must be set on the launch model. A missing one throws here, so the view
        // model cannot be built without them.
        merchantAccNo = PaymentLauncher.launchModel?.launchMerchantModel?.header!!
        mobileNo = PaymentLauncher.launchModel?.launchCustomerModel?.customerMobile!!

        loyaltyId = PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote!!
    }

    fun loadCustomer() {
        // Loading is published before the request starts.
        customerState.m(Resource.loading(null))
        loyaltyRepository.getCustomer()
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c({
                try {
                    // A null body is reported as error 112, the same code used when handling the
                    // body throws.
                    it?.run {
                        customerState.m(Resource.success(200, it))
                    } ?: customerState.m(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    customerState.m(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    customerState.m(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    // Only ye.j_2 failures supply their own code. Other failures fall back to 112,
                    // and NoInternetException uses 113.
                    val code = if (it is ye.j_2) it.a()
                    else 112
                    customerState.m(Resource.error(code, it.message.toString(), null))
                }
            }).let { dd.a_2.a(disposables, it) }
    }

    fun loadVouchers() {
        vouchersState.m(Resource.loading(null))
        loyaltyRepository.findVouchers(merchantAccNo, mobileNo)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c({
                try {
                    it?.run {
                        vouchersState.m(Resource.success(200, it))
                    } ?: vouchersState.m(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    vouchersState.m(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    vouchersState.m(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    // Unlike loadCustomer, every failure other than NoInternetException is
                    // reported here as 112.
                    vouchersState.m(Resource.error(112, it.message.toString(), null))
                }
            }).let { dd.a_2.a(disposables, it) }
    }

    fun loadTransactions() {
        transactionsState.m(Resource.loading(null))
        loyaltyRepository.getLoyaltyTransactions(
            merchantAccNo,
            mobileNo,
            transactionPage,
            ApiConfig.instance.getMaxRetries()
        )
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c({
                try {
                    it?.run {
                        // Overwritten by each page's resultCount, so it holds the latest
                        // response's value.
                        totalTransactionPages = it.resultCount

                        if (transactions == null) {
                            // The first page's list becomes the accumulator. A null list throws,
                            // and the catch reports it as 112.
                            transactions = it.loyaltyTransactionModels!!
                        } else {
                            transactions!!.addAll(it.loyaltyTransactionModels!!)
                        }

                        transactionsState.m(Resource.success(200, transactions))
                    } ?: transactionsState.m(
                        Resource.error(
                            112,
                            "Something went wrong",
                            null
                        )
                    )

                } catch (e: Exception) {
                    transactionsState.m(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    transactionsState.m(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    transactionsState.m(Resource.error(112, it.message.toString(), null))
                }
            }).let { dd.a_2.a(disposables, it) }
        // Advanced right after subscribing, before any response arrives, so the next call requests
        // the following page whatever this one's outcome.
        transactionPage++
    }

    fun loadRewards() {
        rewardsState.m(Resource.loading(null))
        loyaltyRepository.getLoyaltyRewards(
            merchantAccNo,
            mobileNo,
            rewardPage,
            ApiConfig.instance.getMaxRetries()
        )
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c({
                try {
                    it?.run {
                        // Taken from totalElements, replacing the value from earlier pages.
                        totalRewardPages = it.totalElements

                        if (rewards == null) {
                            // A null vouchers list leaves rewards null, so the later !! throws and
                            // the catch reports 112.
                            rewards = it.vouchers
                        } else {
                            rewards!!.addAll(it.vouchers!!)
                        }

                        rewardsState.m(Resource.success(200, rewards!!))
                    } ?: rewardsState.m(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    rewardsState.m(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    rewardsState.m(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    rewardsState.m(Resource.error(112, it.message.toString(), null))
                }
            }).let { dd.a_2.a(disposables, it) }
        rewardPage++
    }
}
