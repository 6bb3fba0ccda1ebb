package app.payment.util

import android.content.Context
import app.payment.util.PaymentUtils.makeToast

/** Shows a short message, as PaymentUtils.makeToast does. */
object ToastHelper {
    fun showToast(context: Context, message: String) = context.makeToast(message)
}
