/*
 * Holds process-wide API paths, a base URL, a merchant code and request codes in one singleton
 * object. The base URL and merchant code are each picked once, at initialization, by matching
 * flowDefault against the flow-name constants.
 */
package app.payment.util

object ApiConfig {
    @JvmField val instance = this
    private val flowAnonymous="anonymousFlow"
    private val flowOrdering="orderingFlow"
    private val flowAvl="avlFlow"
    private val flowSeamless="seamlessFlow"

    var apiPath: String="fawrypay-api/api/"
    var customerPath: String="customer-api/customers/"
        private set

    val registeredFlow: String ="registeredFlow"
    private val flowDefault="anonymousFlow"
    
    private val flowMicrofinance="microfinanceFlow"

    /**
     * flowDefault equals flowAnonymous, so this branch and the one in merchantCode both take the
     * anonymous case. Pointing flowDefault at another flow constant switches both values together.
     */
    var baseUrl: String = when (flowDefault) {
        registeredFlow -> "http://consumer.example/"
        flowAnonymous -> "https://staging.example/"
        flowAvl -> "https://avl.example:2038/"
        flowOrdering-> "http://ordering.example/"
        else -> "https://staging.example/"
    }

    private var merchantCode: String = when (flowDefault) {
        registeredFlow -> "REGISTERED_MERCHANT_CODE"
        flowAnonymous -> "+/IAAY2notgLsdUB9VeTFg=="
        flowAvl -> "TUXdyCB7z5yFNpv0uxhukA=="
        flowOrdering-> "ORDERING_MERCHANT_CODE"
        else -> "+/IAAY2notgLsdUB9VeTFg=="
    }
    val threeDSecureRequestCode = 5642

    val receiptRequestCode = 101
    val requestCodeBeta = 102
    private val requestCodeGamma = 103
    val locationRequestCode = 105
    var pageSize=10
        private set
    val permissionRequestCode = 2
}
