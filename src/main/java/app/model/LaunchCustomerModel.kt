package app.model

/**
 * Model for customer details
 */
@Suppress("unused")
data class LaunchCustomerModel(
    val customerName: String? = null,
    var customerMobile: String? = null,
    val customerProfileId: String = "",
    var customerEmail: String? = null,
    val customerPassword: String? = null,
){
    /**
     * Body properties are left out of equals, hashCode, copy and toString. defaultNote is the
     * customer's bearer token, which the merchant sets.
     */
    var defaultNote: String = ""
    var customerCode: String? = null
    var cardToken: String? = ""
}
