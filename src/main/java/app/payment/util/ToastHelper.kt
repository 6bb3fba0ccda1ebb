/*
 * Both calls create and show a Toast in one step, with Toast.LENGTH_SHORT as the default duration,
 * and give the caller no Toast to cancel.
 */
package app.payment.util

import android.content.Context
import android.widget.Toast

/** Shows a message as a toast; show and showToast are the same call. */
object ToastHelper {
    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(context, message, duration).show()

    fun show(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) = showToast(context, message, duration)
}
