package app.merchant

import androidx.lifecycle.w_2
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.InstallmentOption
import app.payment.PaymentLauncher
import app.payment.util.Resource

class InstallmentViewModel : BaseViewModel() {

    private var disposables = oc.a_2()

    /**
     * Results are posted only to this private field, and no accessor is defined in this class.
     */
    private val installmentsLiveData = w_2<Resource<List<InstallmentOption>>>()

    fun loadInstallments() {

        val paymentLauncherInstance = PaymentLauncher.instance

        // The merchant description is preferred. The header is used only when the description is
        // null, and a null header throws here.
        val messageCode: String? =
            if (paymentLauncherInstance.launchModel?.launchMerchantModel?.description != null) {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.description
            } else {
                paymentLauncherInstance.launchModel?.launchMerchantModel?.header!!
            }

        val header = HashMap<String, String>()
        header["Accept"] = "application/json"

        val query = HashMap<String, String>()
        // Sent as the accountNumber query parameter.
        query["accountNumber"] = messageCode!!

        // Loading is posted before the request, so observers see it first.
        installmentsLiveData.m(Resource.loading(null))

        val disposable = apiHelper.makeInstallments(header, query)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                        object : qc.d_2<List<InstallmentOption>> {
                            override fun accept(dashboardResponse: List<InstallmentOption>) {
                                try {
                                    // A success is always reported with code 200.
                                    installmentsLiveData.m(Resource.success(200, dashboardResponse))
                                } catch (e: Exception) {
                                    installmentsLiveData.m(Resource.error(112, e.message.toString(), null))
                                }
                            }
                        },
                        object : qc.d_2<Throwable> {
                            override fun accept(throwable: Throwable) {
                                // 113 marks a NoInternetException and carries a fixed message.
                                // Every other failure is 112 with the throwable's message.
                                if (throwable is NoInternetException) {
                                    installmentsLiveData.m(Resource.error(113, "Check internet", null))
                                } else {
                                    installmentsLiveData.m(Resource.error(112, throwable.message.toString(), null))
                                }
                            }
                        })

        // Tracked in disposables so this subscription is released along with the others.
        dd.a_2.a(disposables, disposable)
    }
}
