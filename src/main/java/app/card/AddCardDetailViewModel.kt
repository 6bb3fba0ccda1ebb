/*
 * Sends a card detail map to the API on an IO thread and reports the outcome through
 * cardDetailLiveData as a Resource: loading first, then success, a server error or a local error.
 * Each call adds its subscription to disposables, and callers learn the result only by observing
 * the live data.
 */
package app.card

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.CardResponse
import app.payment.util.PlanLiveData
import app.payment.util.Resource
import app.disposable.addTo

class AddCardDetailViewModel()  : BaseViewModel()  {

    private var disposables = CompositeDisposable()
    val cardDetailLiveData: PlanLiveData<Resource<CardResponse>> = PlanLiveData()

    fun addCardDetail(map: HashMap<String, Any?>) {
        // Loading is posted before the request starts so observers can show progress while it
        // runs.
        cardDetailLiveData.postValue(Resource.loading(null))
        disposables.addTo(
            apiHelper.addCardDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    try {
                        cardDetailLiveData.postValue(
                            response.run {
                                // Only status 200 counts as success; any other code, for example
                                // 400, becomes an error carrying statusDescription and the whole
                                // response.
                                when (response.statusCode) {
                                    200 -> {
                                        Resource.success(response.statusCode!!, response)
                                    }
                                    else -> {
                                        Resource.error(response.statusCode!!, response.statusDescription.toString(), response)
                                    }
                                }
                            })
                    } catch (exception: Exception) {
                        // A null statusCode makes the !! throw, which lands here and is posted as
                        // code 112 with the exception message.
                        cardDetailLiveData.postValue(
                            Resource.error(
                                112, exception.message.toString(), null
                            )
                        )

                    }
                }, Consumer { throwable: Throwable ->
                    if (throwable is NoInternetException) {
                        // A NoInternetException gets its own code 113 and fixed text, while every
                        // other stream failure reuses code 112 with the throwable's message.
                        cardDetailLiveData.postValue(
                            Resource.error(
                                113, "Check internet", null
                            )
                        )
                    } else {
                        cardDetailLiveData.postValue(
                            Resource.error(
                                112, throwable.message.toString(), null
                            )
                        )
                    }
                })
        )
    }
}
