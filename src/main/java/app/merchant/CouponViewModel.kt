/*
 * Sends a coupon validation request for the current merchant and customer and posts the outcome to
 * result. validateCoupon picks the merchant account number and builds the Accept header, the
 * bearer authorization and the query. It then posts loading and runs the call on an IO thread,
 * with both callbacks handled on the main thread. Each subscription is kept in disposables.
 */
package app.merchant

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import app.disposable.addTo
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.DiscountGift
import app.model.PurchaseRequest
import app.payment.PaymentLauncher
import app.payment.util.PlanLiveData
import app.payment.util.Resource

class CouponViewModel : BaseViewModel() {

    private var disposables = CompositeDisposable()

    val result = PlanLiveData<Resource<DiscountGift>>()

    fun validateCoupon(couponValidationRequest: PurchaseRequest) {

        val paymentLauncherInstance = PaymentLauncher.instance

        // The merchant description is preferred as the account number. The header is used only
        // when the description is null, and the !! throws if both are null.
        val merchantAccNo: String? =
            if (paymentLauncherInstance.launchModel?.launchMerchantModel?.description != null) {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.description
            } else {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.header!!
            }

        val header = HashMap<String, String>()
        header["Accept"] = "application/json"
        // The bearer token is the customer's defaultNote as it stands.
        val authorization = "Bearer ${paymentLauncherInstance.launchModel?.launchCustomerModel?.defaultNote}"

        val query = HashMap<String, String>()
        query["merchantAccNo"] = merchantAccNo!!

        // Loading is posted before the call starts, so observers see it right away.
        result.postValue(Resource.loading(null))

        val disposable = apiHelper.validateCoupon(couponValidationRequest, authorization, header, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Consumer<DiscountGift> {
                            override fun accept(dashboardResponse: DiscountGift) {
                                try {
                                    // Any response is treated as success with code 200; none of
                                    // its fields is checked.
                                    result.postValue(Resource.success(200, dashboardResponse))
                                } catch (e: Exception) {
                                    result.postValue(Resource.error(112, e.message.toString(), null))
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                // A NoInternetException maps to 113 with a fixed message. Any
                                // other throwable maps to 112 with its own message.
                                if (throwable is NoInternetException) {
                                    result.postValue(Resource.error(113, "Check internet", null))
                                } else {
                                    result.postValue(Resource.error(112, throwable.message.toString(), null))
                                }
                            }
                        })

        disposables.addTo(disposable)
    }
}
