/*
 * Sends address add, edit, delete and list requests and turns each outcome into a Resource posted
 * to a LiveData. Every method builds the same JSON and English-language headers and a bearer token
 * from the launch model's defaultNote. It then posts a loading state, runs the call on the io
 * scheduler and handles the result on the main thread. Codes follow one scheme: 200 for success,
 * 113 for NoInternetException and 112 for any other failure. Add and edit share addressResult,
 * which AddAddressViewModel also uses for validation errors.
 */
package app.address

import androidx.lifecycle.MutableLiveData
import okhttp3.ResponseBody as DeleteAddressResponse
import app.api.NoInternetException
import app.disposable.addTo
import app.fragment.BaseViewModel
import app.model.DeliveryAddress
import app.payment.PaymentLauncher
import app.payment.util.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AddressRepository : BaseViewModel() {

    /**
     * Collects the subscription of every request started here.
     */
    private val disposables = CompositeDisposable()

    val addressResult = MutableLiveData<Resource<DeliveryAddress>>()
    val addressListResult = MutableLiveData<Resource<ArrayList<DeliveryAddress>>>()
    /**
     * DeleteAddressResponse is OkHttp's ResponseBody under an import alias, so a delete result
     * carries the raw body.
     */
    val deleteResult = MutableLiveData<Resource<DeleteAddressResponse>>()

    fun addAddress(baseRequest: Any) {
        val headerMap: HashMap<String, String> =
            hashMapOf(
                Pair("Accept", "application/json"),
                Pair("Accept-Language", "en-gb")
            )
        // A null defaultNote yields the text "Bearer null"; AddAddressViewModel calls addAddress
        // and editAddress only when defaultNote is not blank.
        val accessToken =
            "Bearer " + PaymentLauncher.instance.launchModel?.launchCustomerModel?.defaultNote
        // Loading is posted synchronously, before the request is made, so observers see it before
        // any result.
        addressResult.value = Resource.loading(null)

        val disposable = apiHelper.addAddress(
            baseRequest,
            accessToken,
            headerMap
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    // A response counts as success only when it has an id; an address without one
                    // is posted as error 112 with the response attached.
                    if (it?.id != null) {
                        addressResult.value = Resource.success(200, it)
                    } else {
                        addressResult.value = Resource.error(112, "Something went wrong", it!!)
                    }
                } catch (e: Exception) {
                    // toString on a missing message gives the text "null", so the error always has
                    // a string.
                    addressResult.value = Resource.error(112, e.message.toString(), null)
                }
            }, {
                // Lost connectivity is kept apart as code 113; every other throwable becomes 112
                // with its message.
                if (it is NoInternetException) {
                    addressResult.value = Resource.error(113, "Check internet", null)
                } else {
                    addressResult.value = Resource.error(112, it.message.toString(), null)
                }
            })
        disposables.addTo(disposable)
    }

    /**
     * The id is the only request data, and any non-null body counts as success because there is no
     * id to check.
     */
    fun deleteAddress(id: Int) {
        val headerMap: HashMap<String, String> =
            hashMapOf(
                Pair("Accept", "application/json"),
                Pair("Accept-Language", "en-gb")
            )
        val accessToken =
            "Bearer " + PaymentLauncher.instance.launchModel?.launchCustomerModel?.defaultNote
        deleteResult.value = Resource.loading(null)

        val disposable = apiHelper.deleteAddress(
            accessToken,
            headerMap, id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    if (it != null) {
                        deleteResult.value = Resource.success(200, it)
                    } else {
                        deleteResult.value = Resource.error(112, "Something went wrong", null)
                    }
                } catch (e: Exception) {
                    deleteResult.value = Resource.error(112, e.message.toString(), null)
                }
            }, {
                if (it is NoInternetException) {
                    deleteResult.value = Resource.error(113, "Check internet", null)
                } else {
                    deleteResult.value = Resource.error(112, it.message.toString(), null)
                }
            })
        disposables.addTo(disposable)
    }

    /**
     * Same flow as addAddress against the edit call; both write addressResult, so the state alone
     * does not show which call produced it.
     */
    fun editAddress(baseRequest: Any) {
        val headerMap: HashMap<String, String> =
            hashMapOf(
                Pair("Accept", "application/json"),
                Pair("Accept-Language", "en-gb")
            )
        val accessToken =
            "Bearer " + PaymentLauncher.instance.launchModel?.launchCustomerModel?.defaultNote
        addressResult.value = Resource.loading(null)

        val disposable = apiHelper.editAddress(
            baseRequest,
            accessToken,
            headerMap
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    if (it?.id != null) {
                        addressResult.value = Resource.success(200, it)
                    } else {
                        addressResult.value = Resource.error(112, "Something went wrong", it!!)
                    }
                } catch (e: Exception) {
                    addressResult.value = Resource.error(112, e.message.toString(), null)
                }
            }, {
                if (it is NoInternetException) {
                    addressResult.value = Resource.error(113, "Check internet", null)
                } else {
                    addressResult.value = Resource.error(112, it.message.toString(), null)
                }
            })
        disposables.addTo(disposable)
    }

    /**
     * Any non-null list, including an empty one, is posted as success.
     */
    fun getAddressList() {
        val headerMap: HashMap<String, String> =
            hashMapOf(
                Pair("Accept", "application/json"),
                Pair("Accept-Language", "en-gb")
            )
        val accessToken =
            "Bearer " + PaymentLauncher.instance.launchModel?.launchCustomerModel?.defaultNote
        addressListResult.value = Resource.loading(null)

        val disposable = apiHelper.getAddressList(
            accessToken,
            headerMap
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    if (it != null) {
                        addressListResult.value = Resource.success(200, it)
                    } else {
                        addressListResult.value = Resource.error(112, "Something went wrong", null)
                    }
                } catch (e: Exception) {
                    addressListResult.value = Resource.error(112, e.message.toString(), null)
                }
            }, {
                if (it is NoInternetException) {
                    addressListResult.value = Resource.error(113, "Check internet", null)
                } else {
                    addressListResult.value = Resource.error(112, it.message.toString(), null)
                }
            })
        disposables.addTo(disposable)
    }
}
