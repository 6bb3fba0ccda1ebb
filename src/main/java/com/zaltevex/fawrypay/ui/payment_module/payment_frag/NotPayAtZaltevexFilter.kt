package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import app.model.PaymentMethod

object NotPayAtZaltevexFilter : (PaymentMethod) -> Boolean {
    /**
     * True for every method whose code does not start with PayAtZaltevex.
     */
    override fun invoke(method: PaymentMethod): Boolean = !method.code.orEmpty().startsWith("PayAtZaltevex")
}
