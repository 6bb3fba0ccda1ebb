/*
 * The rows ask the screen whether a bin is supported and which installment plans it has. They
 * report the choice of method, card or installment back to it.
 */
package app.payment3

import app.model.InstallmentOption
import app.model.PaymentMethod

/** What the payment-method rows ask of the screen that shows them (PaymentFragment). */
interface AdapterCallbacks {
    fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
    fun getInstallmentPlans(bin: String): ArrayList<InstallmentOption>
    fun isSupportedBin(bin: String): Boolean
    fun onCardSelected()
    fun onInstallmentSelected()
}
