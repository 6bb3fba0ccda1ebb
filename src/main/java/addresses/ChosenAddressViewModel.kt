/*
 * Combines the address list, read from this view model's own AddressRepository, with a courier
 * lookup made here through apiHelper. getDeliveryLiveData returns the address results and
 * getAddressesLiveData returns the courier results. setCourier must be called on the main thread,
 * because it sets couriers.value directly before the request starts.
 */
package addresses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.NoInternetException
import app.di.ServiceLocator
import app.disposable.plusAssign
import app.fragment.BaseViewModel
import app.model.DeliveryAddress
import app.model.DeliveryInfo
import app.payment.util.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The customer's saved addresses, and the couriers that deliver to the chosen one's governorate. */
class ChosenAddressViewModel : BaseViewModel() {
    private val repository = ServiceLocator.getAddressRepository()
    private val couriers = MutableLiveData<Resource<ArrayList<DeliveryInfo>>>()
    private val disposables = CompositeDisposable()

    fun load() = repository.getAddressList()

    fun getDeliveryLiveData(): LiveData<Resource<ArrayList<DeliveryAddress>>> = repository.addressListResult

    fun getAddressesLiveData(): LiveData<Resource<ArrayList<DeliveryInfo>>> = couriers

    /** Asks for the couriers of the governorate with this code; errors as in AddressRepository. */
    fun setCourier(governorateCode: String?) {
        // Observers see a loading state with no data before any reply arrives.
        couriers.value = Resource.loading(null)
        disposables += apiHelper.getCourier(hashMapOf("governorateCode" to governorateCode))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ couriers.value = Resource.success(200, it) }, {
                // A missing network gives code 113 and any other failure 112; a throwable without
                // a message gives the text "null".
                couriers.value = Resource.error(if (it is NoInternetException) 113 else 112, it.message.toString(), null)
            })
    }

}
