/*
 * Shows a number-only field in an alert dialog and passes whatever was typed to the listener on
 * confirm. Closing it any other way reports nothing.
 */
package otp

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.payment.StringIds

/** Asks for the one-time code the customer received. */
object OtpDialog {
    interface Listener {
        fun onOtpEntered(otp: String)
    }

    fun show(activity: Activity, listener: Listener): AlertDialog {
        // The number input type limits the keyboard, not the length.
        val code = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        return AlertDialog.Builder(activity)
            .setTitle(StringIds.enter_otp)
            .setView(code)
            .setPositiveButton(StringIds.confirm) { _, _ -> listener.onOtpEntered(code.text.toString()) }
            .show()
    }
}
