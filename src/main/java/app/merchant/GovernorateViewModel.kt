/*
 * Fetches the governorate list once per call and publishes its progress through the governorates
 * LiveData: loading first, then success or an error. The request runs on the tertiary provider
 * scheduler and its result is handled on the main thread. A successful response is copied into the
 * shared companion cache and handed to the optional callback, and only then is success posted.
 * Failures become error code 113 for a lost connection and 112 for anything else, including
 * exceptions thrown while handling a successful response.
 */
package app.merchant

import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import app.api.NoInternetException
import app.disposable.plusAssign
import app.fragment.BaseViewModel
import app.model.Governorate
import app.payment.PaymentLauncher
import app.payment.util.Resource
import app.providers.ProviderRegistry
import app.scheduler.MainThreadScheduler

class GovernorateViewModel : BaseViewModel() {

    private val disposables = CompositeDisposable()

    private val status=MutableLiveData<Resource<Any>>()
    val messages=MutableLiveData<Resource<Any>>()



    val governorates = MutableLiveData<Resource<List<Governorate>>>()


    fun loadGovernorates(callback: GovernorateCallback? ) {
        var language = "en-gb"
        // Only the ARABIC language selects "ar-eg"; any other value keeps the "en-gb" default.
        if (PaymentLauncher.instance.languages==PaymentLauncher.Language.ARABIC) language= "ar-eg"
        governorates.postValue(Resource.loading(null))
        disposables += apiHelper.getGovernorates(hashMapOf("Accept-Language" to language, "Accept" to "application/json"),
            PaymentLauncher.instance.launchModel?.beid
        )
            .subscribeOn(ProviderRegistry.getTertiaryProvider())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                { response ->
                    try {
                        // Cache and callback receive the same new ArrayList, not the response
                        // object itself.
                        cachedGovernorates=  ArrayList(response)
                        callback?.onLoaded(cachedGovernorates)
                        AreaViewModel.reset()
                        governorates.postValue(Resource.success( 200, response))
                    } catch (throwable: Exception) {
                        governorates.postValue(Resource.error(112, "${throwable.message}", null))
                    }
                },
                { throwable ->
                    if (throwable is NoInternetException) {
                        governorates.postValue(Resource.error(113, "Check internet", null))
                        // Returning here keeps the generic 112 error below from overwriting the
                        // 113 result.
                        return@subscribe
                    }
                    governorates.postValue(Resource.error(112, "${throwable.message}", null))
                }
            )

    }

    fun interface GovernorateCallback {
        fun onLoaded(thirdPartyTokenModel: ArrayList<Governorate>?)
    }

    companion object {
        /**
         * Shared by every instance and written only after a successful load.
         */
        var cachedGovernorates: ArrayList<Governorate>? = null
    }


}
