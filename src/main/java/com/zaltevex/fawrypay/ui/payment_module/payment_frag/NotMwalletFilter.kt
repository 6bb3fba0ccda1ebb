/*
 * Rejects methods whose code starts with MWALLET; a null code counts as empty and passes.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import app.model.PaymentMethod

object NotMwalletFilter : (PaymentMethod) -> Boolean {
    override fun invoke(method: PaymentMethod): Boolean = !method.code.orEmpty().startsWith("MWALLET")
}
