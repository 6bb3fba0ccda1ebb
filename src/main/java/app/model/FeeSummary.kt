/*
 * Holds a labelled, mutable fee amount and keeps its key strings private to the companion object.
 */
package app.model

class FeeSummary (
    private val count: Int,
    val label: String?,
    var amount: Double
) {
    companion object {
        private const val FIXED_FEES_KEY = "fixed_fees"
        private const val SHIPPING_FEES_KEY = "shipping_fees"
        private const val COD_FEES_KEY = "cod_fees"
        private const val ORDER_AMOUNT_KEY = "order_amount"

        @JvmStatic
        fun getOrderAmountKey(): String = ORDER_AMOUNT_KEY
    }

}
