/*
 * Loads one customer's loyalty data for one merchant and publishes each kind of request through
 * its own LiveData of Resource states. The merchant account and mobile number are read once from
 * PaymentLauncher.launchModel at construction and sent with every merchant-scoped call. Every load
 * posts loading, runs the repository Single on the io scheduler, handles the result on the main
 * thread and adds the subscription to one shared CompositeDisposable. Transactions and rewards are
 * paged: each call requests the current page counter and appends the results to a list that grows
 * across calls. Failures map to code 113 for NoInternetException and to 112 or an HTTP code
 * otherwise.
 */
package app.loyalty

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import app.disposable.addTo
import retrofit2.HttpException
import androidx.lifecycle.ViewModel
import app.di.ServiceLocator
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
     * Page sent with the next loadTransactions call. It starts at 0, and only loadTransactions
     * advances it.
     */
    var transactionPage: Int = 0
        private set
    /**
     * Stays null until the first successful page, whose list is adopted as is. Later pages are
     * appended to it.
     */
    var transactions: ArrayList<LoyaltyPointsHistoryItem>? = null

    var rewardPage: Int = 0
        private set
    var rewards: ArrayList<LoyaltyVouchersHistoryItem>? = null

    /**
     * Overwritten on every response, from resultCount for transactions and from totalElements for
     * rewards.
     */
    var totalTransactionPages: Int? = null
    var totalRewardPages: Int? = null

    /**
     * A success here carries the whole accumulated list, not just the newest page.
     */
    val transactionsState = MutableLiveData<Resource<ArrayList<LoyaltyPointsHistoryItem>>>()
    val rewardsState = MutableLiveData<Resource<ArrayList<LoyaltyVouchersHistoryItem>>>()
    val vouchersState = MutableLiveData<Resource<ArrayList<RewardResponse>>>()
    val customerState = MutableLiveData<Resource<WalletLookup>>()
    val pointsState = MutableLiveData<Resource<PointsBalance>>()

    private val disposables = CompositeDisposable()

    /**
     * Each !! throws a NullPointerException if the launch model or the field is missing, so this
     * ViewModel cannot be created before PaymentLauncher.launchModel is filled in.
     */
    init {
        merchantAccNo = PaymentLauncher.launchModel?.launchMerchantModel?.header!!
        mobileNo = PaymentLauncher.launchModel?.launchCustomerModel?.customerMobile!!

        loyaltyId = PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote!!
    }

    fun loadCustomer() {
        customerState.postValue(Resource.loading(null))
        loyaltyRepository.getCustomer()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    // A null body falls through the elvis to an error with code 112. A non-null
                    // body is always reported with code 200.
                    it?.run {
                        customerState.postValue(Resource.success(200, it))
                    } ?: customerState.postValue(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    customerState.postValue(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    customerState.postValue(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    // Only HttpException failures supply their own code. Other failures fall back to 112,
                    // and NoInternetException uses 113.
                    val code = if (it is HttpException) it.code()
                    else 112
                    customerState.postValue(Resource.error(code, it.message.toString(), null))
                }
            }).let { disposables.addTo(it) }
    }

    /**
     * Buys the program voucher the request names with the customer's points. After a purchase the
     * customer is loaded again, so the balance shown drops.
     */
    fun buyVoucher(request: HashMap<String, Any>) {
        pointsState.postValue(Resource.loading(null))
        // This mutates the caller's map and replaces any values it already holds under these two
        // keys.
        request["merchantAccNo"] = merchantAccNo
        request["mobileNo"] = mobileNo
        loyaltyRepository.buyVoucher(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success is judged by statusCode in the response body, not by the HTTP status.
                // For example, a body with statusCode 400 posts error(400, statusDescription,
                // body). A null statusCode falls back to 112.
                if (it.statusCode == 200) {
                    pointsState.postValue(Resource.success(200, it))
                    // Posts loading to customerState again before the refreshed customer arrives.
                    loadCustomer()
                } else {
                    pointsState.postValue(Resource.error(it.statusCode ?: 112, it.statusDescription.toString(), it))
                }
            }, {
                if (it is NoInternetException) {
                    pointsState.postValue(Resource.error(113, "Check internet", null))
                } else {
                    val code = if (it is HttpException) it.code() else 112
                    pointsState.postValue(Resource.error(code, it.message.toString(), null))
                }
            }).let { disposables.addTo(it) }
    }

    /**
     * Not paged: each call replaces the voucher list in vouchersState rather than appending to it.
     */
    fun loadVouchers() {
        vouchersState.postValue(Resource.loading(null))
        loyaltyRepository.findVouchers(merchantAccNo, mobileNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    it?.run {
                        vouchersState.postValue(Resource.success(200, it))
                    } ?: vouchersState.postValue(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    vouchersState.postValue(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    vouchersState.postValue(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    // Unlike loadCustomer and buyVoucher, this keeps no HttpException status code,
                    // so every non-network failure is reported as 112.
                    vouchersState.postValue(Resource.error(112, it.message.toString(), null))
                }
            }).let { disposables.addTo(it) }
    }

    fun loadTransactions() {
        transactionsState.postValue(Resource.loading(null))
        loyaltyRepository.getLoyaltyTransactions(
            merchantAccNo,
            mobileNo,
            transactionPage,
            ApiConfig.pageSize
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    it?.run {
                        // Every successful page overwrites this value.
                        totalTransactionPages = it.resultCount

                        if (transactions == null) {
                            // If loyaltyTransactionModels is null, the !! throws, the catch below
                            // posts a 112 error, and the list stays as it was.
                            transactions = it.loyaltyTransactionModels!!
                        } else {
                            transactions!!.addAll(it.loyaltyTransactionModels!!)
                        }

                        transactionsState.postValue(Resource.success(200, transactions))
                    } ?: transactionsState.postValue(
                        Resource.error(
                            112,
                            "Something went wrong",
                            null
                        )
                    )

                } catch (e: Exception) {
                    transactionsState.postValue(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    transactionsState.postValue(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    transactionsState.postValue(Resource.error(112, it.message.toString(), null))
                }
            }).let { disposables.addTo(it) }
        // Runs as soon as the request is subscribed, before any response arrives, so the counter
        // advances even when that page fails. For example, the first call requests page 0 and
        // leaves the counter at 1, so the next call requests page 1 whether or not page 0 loaded.
        transactionPage++
    }

    fun loadRewards() {
        rewardsState.postValue(Resource.loading(null))
        loyaltyRepository.getLoyaltyRewards(
            merchantAccNo,
            mobileNo,
            rewardPage,
            ApiConfig.pageSize
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    it?.run {
                        totalRewardPages = it.totalElements

                        if (rewards == null) {
                            // No !! here, so a null vouchers field leaves rewards null. The
                            // rewards!! below then throws, and the catch posts a 112 error.
                            rewards = it.vouchers
                        } else {
                            rewards!!.addAll(it.vouchers!!)
                        }

                        rewardsState.postValue(Resource.success(200, rewards!!))
                    } ?: rewardsState.postValue(Resource.error(112, "Something went wrong", null))
                } catch (e: Exception) {
                    rewardsState.postValue(Resource.error(112, e.message.toString(), null))
                }
            }, {
                if (it is NoInternetException) {
                    rewardsState.postValue(
                        Resource.error(
                            113,
                            "Check internet",
                            null
                        )
                    )
                } else {
                    rewardsState.postValue(Resource.error(112, it.message.toString(), null))
                }
            }).let { disposables.addTo(it) }
        // Advances on subscribe, like transactionPage, whether or not the request later succeeds.
        rewardPage++
    }
}
