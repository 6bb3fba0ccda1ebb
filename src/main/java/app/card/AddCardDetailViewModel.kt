package app.card

import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.CardResponse
import app.payment.util.PlanLiveData
import app.payment.util.Resource
import qc.d_2

class AddCardDetailViewModel()  : BaseViewModel()  {

    private var disposables = oc.a_2()
    val cardDetailLiveData: PlanLiveData<Resource<CardResponse>> = PlanLiveData()

    fun addCardDetail(map: HashMap<String, Any?>) {
        // Observers see the loading state before the request starts.
        cardDetailLiveData.m(Resource.loading(null))
        dd.a_2.a(
            disposables,
            apiHelper.addCardDetail(map)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(d_2 { response ->
                    try {
                        cardDetailLiveData.m(
                            response.run {
                                // Only status 200 counts as success; any other code, including
                                // null, takes the error branch.
                                when (response.statusCode) {
                                    200 -> {
                                        Resource.success(response.statusCode!!, response)
                                    }
                                    else -> {
                                        // A null statusCode throws here, and the catch below
                                        // reports it as 112.
                                        Resource.error(response.statusCode!!, response.statusDescription.toString(), response)
                                    }
                                }
                            })
                    } catch (exception: Exception) {
                        // Any failure while building the result posts code 112 with no data.
                        cardDetailLiveData.m(
                            Resource.error(
                                112, exception.message.toString(), null
                            )
                        )

                    }
                }, d_2 { throwable: Throwable ->
                    if (throwable is NoInternetException) {
                        // A missing connection gets code 113; every other failure uses 112.
                        cardDetailLiveData.m(
                            Resource.error(
                                113, "Check internet", null
                            )
                        )
                    } else {
                        cardDetailLiveData.m(
                            Resource.error(
                                112, throwable.message.toString(), null
                            )
                        )
                    }
                })
        )
    }
}
