/*
 * Shows a loading dialog that is untitled, centered, transparent-windowed and not cancelable, with
 * a text view that appears only after a delay. One dialog is built on the first show and reused
 * until dismissDialog discards it. A process-wide instance lives in the companion and is created
 * lazily.
 */
package com.zaltevex.fawrypay.utils.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.payment.LayoutIds
import app.payment.ViewIds

class LoadingDialog {
    private var dialog: Dialog? = null
    lateinit var layoutParams: WindowManager.LayoutParams

    fun dismissDialog() {
        if (dialog != null) {
            // Errors from dismiss are swallowed so the reference is always cleared.
            try {
                dialog!!.dismiss()
            } catch (e: Exception) {

            }
            dialog = null
        }
    }
    val isShowing: Boolean
        get() {
            if (dialog != null) {
                if (dialog!!.isShowing)
                    return true
            }
            return false
        }
    /**
     * The context is used only when no dialog exists; later calls reuse the dialog bound to the
     * first context.
     */
    fun show(con: Context) {
        if (dialog == null) {
            val width = ViewGroup.LayoutParams.WRAP_CONTENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog = Dialog(con)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            layoutParams = dialog!!.window!!.attributes
            layoutParams.gravity = Gravity.CENTER
            dialog?.window!!.setLayout(width, height)
            dialog?.setCancelable(false)
            dialog?.setContentView(LayoutIds.loadingdialog)
            dialog?.findViewById<TextView>(ViewIds.loadingText)?.setPadding(30, 0, 0, 0)
            dialog?.findViewById<TextView>(ViewIds.loadingText)?.visibility = View.GONE
            // Handler() binds to the calling thread's looper, so show must run on a looper thread.
            // The task looks the dialog up again when it runs, so it does nothing once the dialog
            // is discarded.
            Handler().postDelayed({
                dialog?.findViewById<TextView>(ViewIds.loadingText)?.visibility = View.VISIBLE
            },2800)
        }
        // Dismissing first restarts an already visible dialog instead of failing to show it.
        if (dialog!!.isShowing)
            dialog!!.dismiss()
        dialog?.show()
    }
    companion object {
        private var instance: LoadingDialog? = null
        fun getInstance(): LoadingDialog? {
            return instance
        }

        fun setInstance(instance: LoadingDialog?) {
            Companion.instance = instance
        }

        /**
         * Creates and stores an instance on first access; later accesses return that one.
         */
        val orCreateInstance: LoadingDialog
            get() {
                if (getInstance() != null) {
                    return getInstance() as LoadingDialog
                }
                setInstance(LoadingDialog())
                return getInstance()!!
            }
    }
}
