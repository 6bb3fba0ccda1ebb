/*
 * Shows one app-wide dialog that asks for a card name and hands the typed text to an OkayCallback.
 * The dialog and its builder live in the companion, so dismissDialog and the click listeners act
 * on the most recently created dialog.
 */
package app.carddialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.payment.LayoutIds
import app.payment.StyleIds
import app.payment.ViewIds

class CardDialog {
    interface OkayCallback {
        fun onOkay(name: String?)
    }

    companion object{
        private var dialog: AlertDialog? = null
        private var builder: AlertDialog.Builder? = null
        fun dismissDialog() {
            if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
        }

        fun showDialog( mContext: Activity, okayCallBacks: OkayCallback) {
            // If a dialog is already showing, it is hidden and shown again as it is, and this
            // call's okayCallBacks is not attached; the earlier callback stays.
            if (dialog != null && dialog!!.isShowing){
                dismissDialog()
                dialog!!.show()
                return
            }
            val theme = StyleIds.dialogStyle

            builder = AlertDialog.Builder(mContext, theme)
            val dialogLayout = LayoutInflater.from( mContext).inflate(LayoutIds.dialogcardname, null)
            builder!!.setView(dialogLayout)
            dialog = builder!!.create()
            // Not cancelable, so a back press or an outside tap does not close it; only the two
            // buttons or dismissDialog close it.
            dialog!!.setCancelable(false)
            dialog!!.window?.attributes?.windowAnimations = theme
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val cancelButton = dialogLayout.findViewById<TextView>(ViewIds.tvDialogCancel)
            val okayButton = dialogLayout.findViewById<TextView>(ViewIds.tvDialogOkay)
            val name = dialogLayout.findViewById<EditText>(ViewIds.editText)
            cancelButton.setOnClickListener(DismissClickListener)
            okayButton.setOnClickListener(OkayClickListener(okayCallBacks,name))
            dialog!!.show()
        }

        object DismissClickListener  : View.OnClickListener {
            override fun onClick(v: View?) {
               dismissDialog()
            }

        }

        class OkayClickListener( private val callback: OkayCallback,private val editText: EditText) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the raw text, which is empty rather than null when nothing was typed, then
                // closes the dialog.
                callback.onOkay(editText.text.toString())
                dismissDialog()
            }
        }
    }


}
