/*
 * Holds the bill part of a payment request, with Gson keys, and sums its line items.
 * calculateTotal reads each BillLineItem's price and quantity, and each addon's getLabel and
 * getIcon through LabelledItem. totalAmount is a separate string that calculateTotal neither reads
 * nor sets, so the two can differ.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class BillData (
        billItems: ArrayList<BillLineItem>
) {
    /**
     * Set by the constructor or by Gson, and read only by calculateTotal.
     */
    @c_2("billItems")
    private var billItems: ArrayList<BillLineItem>? = billItems

    @c_2("merchantRefNum")
    var merchantRefNum: String? = null

    @c_2("currencyCode")
    var currencyCode: String? = null

    @c_2("paymentMethod")
    var paymentMethod: PaymentMethod? = null

    @c_2("totalAmount")
    var totalAmount: String? = null

    /**
     * Calculate total dynamically from line items
     * Formula: (price × quantity) + sum(addons.price × addons.quantity)
     */
    fun calculateTotal(): Double {
        var total = 0.0
        // A null or empty list skips the loop, so the result is 0.0.
        billItems?.let { items ->
            for (item in items) {
                // The try covers a whole item. A bad addon skips only that item's remaining
                // addons, and its base amount and any addons already added stay in the total.
                // Example: price "10", quantity "2", and addons (label "3", icon "1.5") then
                // (label "x", icon "4") give 20 + 4.5 = 24.5.
                try {
                    val price = item.price.toString().toDouble()
                    val qty = item.quantity.toString().toDouble()
                    total += price * qty
                    // Add add-ons
                    item.addons?.let { addons ->
                        if (addons.size > 0) {
                            addons.forEach { addon ->
                                val addonQty = addon.label!!.toInt()
                                val addonPrice = addon.icon!!.toDouble()
                                total += addonPrice * addonQty
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Ignore invalid numbers and continue with the next item
                }
            }
        }
        return total
    }
}
