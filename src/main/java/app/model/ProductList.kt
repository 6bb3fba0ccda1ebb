/*
 * One product in an inquiry, with its price breakdown amounts and its tenure options. Every field
 * is nullable and defaults to null, so a missing JSON key leaves null.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

data class ProductList(
    @c_2("cashbackAmount")
    var cashbackAmount: Double? = null,
    @c_2("downPayment")
    var downPayment: Double? = null,
    @c_2("toUAmount")
    var toUAmount: Double? =  null,
    @c_2("productPrice")
    var productPrice: Double? = null,
    @c_2("orderId")
    var orderId: String? = null,
    @c_2("financedAmount")
    var financedAmount : Double? = null,
    @c_2("tenureList")
    var tenureList: ArrayList<TenureList>? =  null,
)
