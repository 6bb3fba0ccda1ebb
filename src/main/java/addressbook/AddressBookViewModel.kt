/*
 * Passes the screen's requests to its own AddressRepository, which ServiceLocator creates fresh
 * for it. The repository's LiveData are returned unchanged for the results. The add-new request is
 * a LiveData of Unit, so each click sets a value that its observers receive.
 */
package addressbook

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.ServiceLocator
import app.model.DeliveryAddress
import app.payment.util.Resource

/** The address book: the customer's saved addresses, their deletion and the "add new" request. */
class AddressBookViewModel : ViewModel() {
    private val repository = ServiceLocator.getAddressRepository()
    private val addNewAddress = MutableLiveData<Unit>()

    fun loadAddresses() = repository.getAddressList()

    fun addressesResult(): LiveData<Resource<ArrayList<DeliveryAddress>>> = repository.addressListResult

    fun deleteAddress(id: Int) = repository.deleteAddress(id)

    fun deleteAddressResult() = repository.deleteResult

    fun onAddNewAddressClicked() {
        addNewAddress.value = Unit
    }

    fun addNewAddressEvent(): LiveData<Unit> = addNewAddress
}
