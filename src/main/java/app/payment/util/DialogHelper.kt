/*
 * Offers two ways to show a dialog: a DeleteBottomSheet fragment shown through a FragmentManager,
 * or an AlertDialog built from a message and up to two buttons.
 */
package app.payment.util

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.merchant.DeleteBottomSheet

object DialogHelper {
    fun showInfoDialog(
        context: Activity,
        title: String,
        description: String,
        callback: DeleteBottomSheet.Callback,
        childFragmentManager: FragmentManager
    ) {
        val sheet = DeleteBottomSheet(context, title, description, callback)
        if (!sheet.isAdded) {
            sheet.show(childFragmentManager, sheet.tag)
        }
    }

    fun showAlertDialog(
        context: Context,
        title: String? = null,
        message: String,
        positiveBtn: String,
        positiveRunnable: Runnable,
        negativeBtn: String? = null,
        negativeRunnable: Runnable? = null,
        cancelable: Boolean = true
    ) {
        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        builder.setMessage(message)
        builder.setCancelable(cancelable)

        // The runnable runs before dismiss, so its work starts while the dialog is still showing.
        builder.setPositiveButton(positiveBtn) { d, _ ->
            positiveRunnable.run()
            d.dismiss()
        }

        // The negative button is added only when negativeBtn is non-null. negativeRunnable may be
        // null, and then that button only dismisses the dialog.
        negativeBtn?.let {
            builder.setNegativeButton(it) { d, _ ->
                negativeRunnable?.run()
                d.dismiss()
            }
        }

        builder.show()
    }
}
