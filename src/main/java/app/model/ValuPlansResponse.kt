/*
 * valU plan response read from JSON: minimum down payment, mobile number and order id stay
 * private, while the product list, response code and description are public. Every constructor
 * parameter has a default, so Kotlin emits a no-argument constructor, and a missing "productList"
 * key leaves the empty list rather than null.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class ValuPlansResponse(
    minimumDownPayment: Double? = null,
    mobileNumber: String? = null,
    orderId: String? = null,
    productList: ArrayList<ProductList> = arrayListOf(),
    responseCode: String? = null,
    responseDesc: String? = null
) : BaseResponse() {
    @c_2("minimumDownPayment")
    private var minimumDownPayment: Double? = minimumDownPayment

    @c_2("mobileNumber")
    private var mobileNumber: String? = mobileNumber

    @c_2("orderId")
    private var orderId: String? = orderId

    @c_2("productList")
    var productList: ArrayList<ProductList> = productList

    @c_2("responseCode")
    var responseCode: String? = responseCode

    @c_2("responseDesc")
    var responseDesc: String? = responseDesc

    /**
     * Value equality across all six fields ignores any BaseResponse state; productList matches
     * only when its elements are equal and in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValuPlansResponse) return false
        return (
            minimumDownPayment == other.minimumDownPayment &&
                mobileNumber == other.mobileNumber &&
                orderId == other.orderId &&
                productList == other.productList &&
                responseCode == other.responseCode &&
                responseDesc == other.responseDesc
            )
    }

    override fun hashCode(): Int {
        var result = minimumDownPayment?.hashCode() ?: 0
        result = 31 * result + (mobileNumber?.hashCode() ?: 0)
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + productList.hashCode()
        result = 31 * result + (responseCode?.hashCode() ?: 0)
        result = 31 * result + (responseDesc?.hashCode() ?: 0)
        return result
    }

    /**
     * The text begins with "ValuPlans(" rather than the class name, which matters when searching
     * logs.
     */
    override fun toString(): String {
        return "ValuPlans(minimumDownPayment=$minimumDownPayment, mobileNumber=$mobileNumber, orderId=$orderId, productList=$productList, responseCode=$responseCode, responseDesc=$responseDesc)"
    }
}
