/*
 * Builds the cart screen's data once from the launch model's charge items and serves it as
 * LiveData. Later calls return the cached value, so charge items changed after the first call are
 * not shown.
 */
package cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.CartRequest
import app.payment.PaymentLauncher
import app.payment.util.Resource
import com.google.gson.Gson

/**
 * The cart screen's items. The back end has no cart endpoint: the cart is the launch model's
 * charge items, read as PaymentUtils.buildChargeItems reads them (code, url, price in icon,
 * quantity in label).
 */
class AddressArgs : ViewModel() {
    private val cart = MutableLiveData<Resource<CartRequest>>()

    fun cartObserver(): LiveData<Resource<CartRequest>> {
        if (cart.value == null) {
            val items = PaymentLauncher.launchModel?.chargeItems.orEmpty().map {
                mapOf("productTitle" to it.code, "productDescription" to it.url, "price" to it.icon?.toDouble(), "quantity" to it.label?.toInt())
            }
            val gson = Gson()
            // The map becomes a JSON tree and is read back as CartRequest, so these keys must
            // match CartRequest's serialized field names.
            cart.value = Resource.success(200, gson.fromJson(gson.toJsonTree(mapOf("cartList" to items)), CartRequest::class.java))
        }
        return cart
    }
}
