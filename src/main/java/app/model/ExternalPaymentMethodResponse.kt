/*
 * Result of an external payment method, holding a success flag, OrderResponse data and an error
 * message, compared by value across all three.
 */
package app.model

class ExternalPaymentMethodResponse {
    var isSuccess: Boolean = false
    var successData: OrderResponse? = null
    var errorMsg: String? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExternalPaymentMethodResponse) return false
        return (
            isSuccess == other.isSuccess &&
                successData == other.successData &&
                errorMsg == other.errorMsg
            )
    }

    /**
     * Starts from 1 or 0 for isSuccess, then folds in each field as 31*result plus its hash; true
     * with both nulls gives 31, then 961.
     */
    override fun hashCode(): Int {
        var result = if (isSuccess) 1 else 0
        result = 31 * result + (successData?.hashCode() ?: 0)
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExternalPaymentMethodResponse(isSuccess=$isSuccess, successData=$successData, errorMsg=$errorMsg)"
    }
}
