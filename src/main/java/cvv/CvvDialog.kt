/*
 * Shows a modal dialog with a CVV field and, when no holder name is known, a name field, and
 * reports confirm or cancel through the listener.
 */
package cvv

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds

/**
 * Asks for a saved card's CVV before a token payment, and for the holder's name when the card has
 * none stored.
 */
object CvvDialog {
    interface Listener {
        fun onCancel()
        fun onConfirm(cvv: String, cardHolderName: String)
    }

    fun show(activity: Activity, cardHolderName: String?, listener: Listener): AlertDialog {
        val view = activity.layoutInflater.inflate(LayoutIds.dialog_cvv, null)
        val name = view.findViewById<EditText>(ViewIds.etCardHolderName)
        // When a name is stored, the name field is hidden and its text is ignored on confirm.
        if (!cardHolderName.isNullOrEmpty()) name.visibility = View.GONE
        // Confirm sends the CVV exactly as typed, with no check, together with the stored name or
        // else the typed one. Cancel and back both report onCancel.
        return AlertDialog.Builder(activity)
            .setTitle(StringIds.enter_cvv)
            .setView(view)
            .setPositiveButton(StringIds.confirm) { _, _ ->
                listener.onConfirm(view.findViewById<EditText>(ViewIds.etCvv).text.toString(), cardHolderName.takeUnless { it.isNullOrEmpty() } ?: name.text.toString())
            }
            .setNegativeButton(StringIds.cancel) { _, _ -> listener.onCancel() }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }
}
