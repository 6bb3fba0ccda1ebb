/*
 * A null or unparseable price or quantity counts as 0, so "10" times "2" gives 20.0.
 */
package model

/** The cart of a coupon check; its total is the sum of price times quantity. */
class Cart(val items: ArrayList<CartItem>) {
    val totalAmount: Double
        get() = items.sumOf { (it.price?.toDoubleOrNull() ?: 0.0) * (it.quantity?.toDoubleOrNull() ?: 0.0) }
}
