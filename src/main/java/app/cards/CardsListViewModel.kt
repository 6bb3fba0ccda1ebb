/*
 * Runs the card list and card delete API calls through apiHelper and turns each outcome into a
 * Resource posted to LiveData. Each call first posts a loading state, then subscribes on the
 * scheduler from ProviderRegistry.getTertiaryProvider(), observes on the main thread, and adds its
 * subscription to disposables. Card list results go to both cardsLiveData and cardsEvent with
 * identical values, while delete results go only to deleteLiveData. Failures map to fixed codes:
 * 113 for NoInternetException and 112 for other errors.
 */
package app.cards

import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import app.api.ApiException
import app.api.NoInternetException
import app.disposable.addTo
import app.fragment.BaseViewModel
import app.model.BaseResponse
import app.model.CardsResponse
import app.payment.util.PlanLiveData
import app.payment.util.Resource
import app.providers.ProviderRegistry
import app.scheduler.MainThreadScheduler

class CardsListViewModel : BaseViewModel() {

    private var disposables = CompositeDisposable()
    val cardsLiveData = MutableLiveData<Resource<CardsResponse>>()
    val deleteLiveData = MutableLiveData<Resource<BaseResponse>>()
    val cardsEvent = PlanLiveData<Resource<CardsResponse>>()

    fun deleteCard(url:String) {
        deleteLiveData.postValue(Resource.loading(null))
        disposables.addTo(
            apiHelper
                .deleteCard(url)
                .subscribeOn(ProviderRegistry.getTertiaryProvider())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe({
                    // If statusCode is null, when falls to the else branch, the !! there throws,
                    // and this catch turns it into error 112 carrying the exception message.
                    try{
                        when (it.statusCode) {
                            200 -> {
                                // Success keeps the response's own status code; any other code
                                // becomes an error carrying statusDescription and the response
                                // body.
                                deleteLiveData.postValue(Resource.success(it.statusCode!!, it))
                            }
                            else -> {
                                deleteLiveData.postValue(Resource.error(it.statusCode!!,it.statusDescription.toString(),it))
                            }
                        }
                    } catch (ex : Exception){
                        deleteLiveData.postValue(Resource.error(112, ex.message.toString() ,null))
                    }
                },{
                    // There is no ApiException branch here, so an ApiException's code is replaced
                    // by 112.
                    if (it is NoInternetException){
                        deleteLiveData.postValue(Resource.error(113,"Check internet",null))
                    }else{
                        deleteLiveData.postValue(Resource.error(112,it.message.toString(),null))
                    }
                }))
    }


    fun getCardsList(url: String) {
        cardsEvent.postValue(Resource.loading(null))
        cardsLiveData.postValue(Resource.loading(null))
        disposables.addTo(
            apiHelper
                .getCardsList(url)
                .subscribeOn(ProviderRegistry.getTertiaryProvider())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe({
                    try {
                        when(it.statusCode){
                            // 9950 is also treated as success, and both codes are reported as 200
                            // rather than the response's own code.
                            200,9950->{
                                cardsLiveData.postValue(Resource.success(200, it))
                                cardsEvent.postValue(Resource.success(200, it))
                            }
                            else -> {
                                cardsLiveData.postValue(Resource.error(it.statusCode!!,it.statusDescription.toString(),it))
                                cardsEvent.postValue(Resource.error(it.statusCode!!,it.statusDescription.toString(),it))
                            }
                        }
                    } catch (ex:Exception){
                        cardsLiveData.postValue(Resource.error(112, ex.message.toString() ,null))
                        cardsEvent.postValue(Resource.error(112, ex.message.toString() ,null))
                    }
                },{
                    if (it is NoInternetException){
                        cardsLiveData.postValue(Resource.error(113,"Check internet",null))
                        cardsEvent.postValue(Resource.error(113,"Check internet",null))
                    }else if (it is ApiException) {
                        // An ApiException keeps its own code instead of the generic 112.
                        cardsLiveData.postValue(Resource.error(it.code,it.message.toString(),null))
                        cardsEvent.postValue(Resource.error(it.code,it.message.toString(),null))
                    } else {
                        cardsLiveData.postValue(Resource.error(112,it.message.toString(),null))
                        cardsEvent.postValue(Resource.error(112,it.message.toString(),null))
                    }
                }))
    }
}
