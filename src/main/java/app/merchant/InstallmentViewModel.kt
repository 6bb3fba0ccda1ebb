/*
 * Fetches the installment options for the current merchant account and posts loading, the list or
 * an error to installmentsLiveData. loadInstallments picks the account number and sends it as a
 * query parameter with a JSON Accept header. The call runs on an IO thread, and its results are
 * handled on the main thread. Each subscription is kept in disposables.
 */
package app.merchant

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import app.disposable.addTo
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.InstallmentOption
import app.payment.PaymentLauncher
import app.payment.util.Resource

class InstallmentViewModel : BaseViewModel() {

    private var disposables = CompositeDisposable()

    private val installmentsLiveData = MutableLiveData<Resource<List<InstallmentOption>>>()

    fun loadInstallments() {

        val paymentLauncherInstance = PaymentLauncher.instance

        // The merchant description is preferred as the account number. The header is used only
        // when the description is null, and the !! throws if both are null.
        val accountNumber: String? =
            if (paymentLauncherInstance.launchModel?.launchMerchantModel?.description != null) {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.description
            } else {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.header!!
            }

        val header = HashMap<String, String>()
        header["Accept"] = "application/json"

        val query = HashMap<String, String>()
        query["accountNumber"] = accountNumber!!

        // Loading is posted before the call starts, so observers see it right away.
        installmentsLiveData.postValue(Resource.loading(null))

        val disposable = apiHelper.makeInstallments(header, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Consumer<List<InstallmentOption>> {
                            override fun accept(dashboardResponse: List<InstallmentOption>) {
                                try {
                                    // Every returned list, including an empty one, is posted as
                                    // success with code 200.
                                    installmentsLiveData.postValue(Resource.success(200, dashboardResponse))
                                } catch (e: Exception) {
                                    installmentsLiveData.postValue(Resource.error(112, e.message.toString(), null))
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                // A NoInternetException maps to 113 with a fixed message. Any
                                // other throwable maps to 112 with its own message.
                                if (throwable is NoInternetException) {
                                    installmentsLiveData.postValue(Resource.error(113, "Check internet", null))
                                } else {
                                    installmentsLiveData.postValue(Resource.error(112, throwable.message.toString(), null))
                                }
                            }
                        })

        disposables.addTo(disposable)
    }
}
