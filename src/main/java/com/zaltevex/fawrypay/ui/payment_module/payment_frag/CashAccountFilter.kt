/*
 * Matches payment methods whose code starts with CashAccount; a null code counts as empty and
 * fails.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import app.model.PaymentMethod

object CashAccountFilter : (PaymentMethod) -> Boolean {
    override fun invoke(method: PaymentMethod): Boolean = method.code.orEmpty().startsWith("CashAccount")
}
