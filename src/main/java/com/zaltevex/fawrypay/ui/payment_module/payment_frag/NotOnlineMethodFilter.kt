/*
 * Keeps a payment method only when its code begins with none of six prefixes; a null code becomes
 * empty, matches none and is kept.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import app.model.PaymentMethod

object NotOnlineMethodFilter : (PaymentMethod) -> Boolean {
    /**
     * Prefix matching is case-sensitive, so a code such as valu1 is kept.
     */
    override fun invoke(method: PaymentMethod): Boolean = !(method.code.orEmpty().startsWith("PayUsingCC") ||
            method.code.orEmpty().startsWith("PayAtZaltevex") ||
            method.code.orEmpty().startsWith("MWALLET") ||
            method.code.orEmpty().startsWith("VALU") ||
            method.code.orEmpty().startsWith("Installment")||
            method.code.orEmpty().startsWith("FPCARD")
    )
}
