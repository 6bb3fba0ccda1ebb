/*
 * Lets the user pick an installed wallet from a spinner, then sends a fixed QR payment payload as
 * a broadcast to a receiver inside that wallet's package and opens the wallet. The list starts
 * with a placeholder at position 0, followed by whatever wallets the checkout view model reports.
 * selectPaymentMethod builds and stores the broadcast intent and sendPaymentNotification sends it,
 * so selection must happen first. Every back path returns RESULT_OK with the intent that started
 * this activity.
 */
package com.zaltevex.fawrypay.ui.activities.sacn_qr_activity

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.model.PaymentMethod
import app.payment.LayoutIds
import adapter.PaymentMethodAdapter
import app.payment.ViewIds
import app.payment3.CheckoutViewModel
import com.zaltevex.fawrypay.ui.custom_views.BackImageView

class QrActivity : AppCompatActivity() {
    private val viewModel : CheckoutViewModel by viewModels()
    private var paymentMethod: PaymentMethod? = null
    /**
     * Holds the outgoing broadcast; it is separate from getIntent(), which onBackPressed returns
     * to the caller.
     */
    private var intent: Intent? = null

    private fun setupBackButtons() {
        findViewById<BackImageView>(ViewIds.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(ViewIds.tvBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupPaymentSpinner() {
        val paymentMethods = ArrayList<PaymentMethod>().apply {
            // A spinner reports its initial selection on display, and because this placeholder
            // sits at position 0 and is ignored there, no broadcast is sent until the user
            // chooses.
            add(PaymentMethod().apply { name = "Choose Payment Method" })
            // A null or empty wallet list leaves only the placeholder.
            viewModel.getInstalledWallets()?.takeIf { it.isNotEmpty() }?.let { addAll(it) }
        }

        val adapter = PaymentMethodAdapter(this, paymentMethods)
        findViewById<Spinner>(ViewIds.spinnerPaymentMethods).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // With two wallets the list has three entries, and position 2 selects
                    // paymentMethods[2], the second wallet.
                    if (position != 0) {
                        selectPaymentMethod(paymentMethods[position])
                        sendPaymentNotification()
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            setAdapter(adapter)
        }
    }

    fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        this.paymentMethod = paymentMethod
        intent = Intent().apply {
            putExtra("QR","00020101021226380016A0000007321000010114002010960500045204541153038185405100.555020256032.55802EG5903H&M6005Cairo61051183562810104100102140123456789123403041002040410030505100040605100050705100060808Purchase64270002ar0106\u0627\u062a\u0634&\u0627\u06450207\u0627\u0644\u0642\u0627\u0647\u0631\u06296304463E")
            putExtra("PackageToReturn", applicationContext.packageName)
            // Lets the broadcast reach the wallet even if it is in the stopped state.
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            action = "com.emeint.android.mwallet2.NotificationReceiverAction"
            // The wallet's code serves as the package of the target component, making the
            // broadcast explicit to that app; a null code throws here.
            component = ComponentName(paymentMethod.code!!, "com.emeint.android.mwallet2.pushnotifications.NotificationReceiver")
        }
    }

    fun launchApp(packageName: String) {
        // If the package has no launch intent, nothing is opened, but the broadcast has already
        // been sent.
        packageManager.getLaunchIntentForPackage(packageName)?.let { appIntent ->
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(appIntent)
        }
    }

    fun sendPaymentNotification() {
        // Both fields are set together in selectPaymentMethod, so this check only fails before any
        // wallet has been chosen.
        if (paymentMethod != null && intent != null) {
            applicationContext.sendBroadcast(intent)
            launchApp(paymentMethod!!.code!!)
        }
    }

    override fun onBackPressed() {
        setResult(RESULT_OK, getIntent())
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_qr)

        setupPaymentSpinner()
        setupBackButtons()
    }
}
