package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import app.model.PaymentMethod

/**
 * True only for codes starting with none of these six prefixes; matching is case-sensitive.
 */
object NotOnlineMethodFilter : (PaymentMethod) -> Boolean {
    override fun invoke(method: PaymentMethod): Boolean = !(method.code.startsWith("PayUsingCC") ||
            method.code.startsWith("PayAtZaltevex") ||
            method.code.startsWith("MWALLET") ||
            method.code.startsWith("VALU") ||
            method.code.startsWith("Installment")||
            method.code.startsWith("FPCARD")
    )
}
