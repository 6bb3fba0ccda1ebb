/*
 * Loads merchant account info and caches it process-wide in the companion object, so later
 * loadMerchants calls post the cached value without a request. The request id comes from the
 * launch merchant model's description, or its header when description is null. A response counts
 * as success only when its statusCode is 200. Other responses are posted as errors that still
 * carry the response. The companion helpers work only on that cached response. They filter its
 * payment methods to enabled ones and look one up by id. clear() disposes any request still in
 * flight.
 */
package app.merchant

import androidx.lifecycle.MutableLiveData
import app.api.NoInternetException
import app.disposable.plusAssign
import app.fragment.BaseViewModel
import app.model.AccountInfo
import app.model.BillRequestDataModel
import app.model.PaymentMethod
import app.payment.PaymentLauncher
import app.payment.util.Resource
import app.providers.ProviderRegistry
import app.scheduler.MainThreadScheduler
import io.reactivex.disposables.CompositeDisposable

class MerchantInfoViewModel : BaseViewModel() {

    private val disposables = CompositeDisposable()

    val result = MutableLiveData<Resource<AccountInfo>>()
    fun clear() {
        // A cleared request never posts its result, and the container stays usable for later
        // loadMerchants calls.
        disposables.clear()
    }

    fun loadMerchants() {

        // Serve the cached merchant info when it was already loaded
        if (cachedResponse != null) {
            result.postValue(Resource.success(200, cachedResponse))
            return
        } else {
            // Loading is posted only when a real request follows.
            result.postValue(Resource.loading(null))
        }
      // At least one of description or header must be non-null, or the !! below throws before any
      // request is built.
      var   stringBeid =  PaymentLauncher.instance.launchModel?.launchMerchantModel?.description
       if (stringBeid==null) stringBeid =  PaymentLauncher.instance.launchModel?.launchMerchantModel?.header
        val call = apiHelper.getMerchants(
            BillRequestDataModel(
                stringBeid!!,
                "GetMerchantInfoRq"
            )
        )
        disposables += call
            .subscribeOn(ProviderRegistry.getTertiaryProvider())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                { response ->
                    try {
                        // For example, statusCode 500 posts error 500 with statusDescription as
                        // the message and the response as data. A null statusCode makes the !!
                        // throw, and the catch then posts 112.
                        if (response.statusCode == null || response.statusCode != 200) {
                            result.postValue(
                                Resource.error(
                                    response.statusCode!!,
                                    "${response.statusDescription}",
                                    response
                                )
                            )
                        } else {
                            // Only 200 responses are cached, so after an error response the next
                            // call requests again.
                            cachedResponse = response;
                            result.postValue(Resource.success(response.statusCode!!, response))
                        }

                    } catch (throwable: Exception) {
                        result.postValue(Resource.error(112, "${throwable.message}", null))
                    }
                },
                { throwable ->
                    if (throwable is NoInternetException) {
                        result.postValue(Resource.error(113, "Check internet", null))
                        return@subscribe
                    }
                    result.postValue(Resource.error(112, "${throwable.message}", null))
                }
            )

    }



    companion object {

        /**
         * While non-null, it short-circuits every loadMerchants call on any instance.
         */
        var cachedResponse: AccountInfo? = null

        // Removes the disabled payment methods from the cached list and returns it
        fun getMethods() :  MutableList<PaymentMethod>?{
           var list : MutableList<PaymentMethod>? = null
            // With no cached response the method returns null.
            if (cachedResponse!=null) {
                list = cachedResponse?.paymentMethods
                val iterator = list?.iterator()
                while (iterator?.hasNext()!!) {
                    // Only an explicit false removes a method. With enable values [true, null,
                    // false], the first two stay.
                    if (iterator.next().enable==false){
                        iterator.remove()
                    }
                }
            }
            return list
        }
        // Returns the last enabled method with the given id, or null
        fun findMethodById(id: Int) :PaymentMethod? {
            var paymentMethod : PaymentMethod? = null
             val methods = getMethods()
            // The loop has no break, so with ids [3, 5, 3] a search for 3 returns index 2.
            for (i in methods!!.indices){
                if (methods[i].getPaymentMethodId() == id){
                    paymentMethod = methods[i]
                }
            }
            return paymentMethod
        }

    }

}
