/*
 * Shows a payment receipt built from an OrderResponse that arrives as JSON in the launching
 * intent, with more intent extras for discount, loyalty points, wallet QR, success flag and
 * installment plan. onCreate parses the order, then bindReceiptData fills each row and hides the
 * empty ones. For MWALLET orders the Done, Cancel and back buttons call viewModel.cancelPayment,
 * and observeResult reacts to the resulting cancelState. The fields paymentCompleted,
 * walletRequested and success are shared by these paths. success decides whether onBackPressed
 * reports onSuccess or onFailure to PaymentLauncher.callback, and setContentView must run before
 * any findViewById lookup.
 */
package com.zaltevex.fawrypay.ui.activities.receipt_activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import app.model.OrderResponse
import app.model.PaymentPlan
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.ResourceColors
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.AppContext
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment3.CheckoutViewModel

import com.zaltevex.fawrypay.ui.custom_views.BackImageView

import com.google.gson.Gson

class ReceiptActivity : AppCompatActivity() {
    private var serviceTax: Double = 0.0
    private var taxAmount: Double = 0.0
    lateinit var data: OrderResponse
    /**
     * Set true only when cancelState reports SUCCESS with statusCode 200; after that, Done and
     * handleDone skip cancelPayment and simply leave the screen.
     */
    var paymentCompleted = false
    /**
     * Set only by handleDone, so that observeResult closes the screen once the request ends in
     * SUCCESS or ERROR. The Done button leaves it false, so the screen stays open to show the paid
     * status.
     */
    var walletRequested = false
    private var extras: Bundle? = null
    /**
     * Never reassigned, so every amount row whose value is zero or missing is hidden.
     */
    private var hideEmptyRows: Boolean = true
    /**
     * Starts from the isSuccess extra, is forced false for MWALLET, and turns true only on a 200
     * result; onBackPressed reads it to pick the callback.
     */
    var success: Boolean = true
    val viewModel: CheckoutViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.applyContext(this)

        setContentView(LayoutIds.activity_receipt)

        // When the data extra is missing, onCreate stops here, so data stays uninitialised and no
        // listeners or observer are attached.
        val dataJson = intent.getStringExtra("data") ?: return
        data = Gson().fromJson(dataJson, OrderResponse::class.java)
        // A null taxes value becomes 0.0, which hides the tax row in bindReceiptData.
        taxAmount = data.taxes ?: 0.0
        serviceTax = intent.getDoubleExtra("serviceTax", 0.0)
        success = intent.getBooleanExtra("isSuccess",true)

        extras = intent.extras

        // Wallet orders start as unpaid: the status line, Cancel button and pending note are
        // shown, and leaving reports failure until a 200 result arrives.
        if ((data.paymentMethod == "MWALLET")) {
            showPaymentStatus(false)
            success = false
        }

        bindReceiptData()
        // A failed order that has a statusDescription hides the items card, the due-date card and
        // the order number text, tints the title, and shows the description after the order-number
        // label.
        if (!success) {
            if(data.statusDescription!=null){
                bindReceiptData()

                findViewById<androidx.cardview.widget.CardView>(ViewIds.receipt_items_card_view).visibility = View.GONE
                findViewById<androidx.cardview.widget.CardView>(ViewIds.payment_due_date_card_view).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvOrderNumber).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvReceiptTitle).setTextColor(android.graphics.Color.parseColor("#F44336"))
                showOrderNumber()

            }
        }
        setupClickListeners()
        observeResult()
    }
    @SuppressLint("StringFormatInvalid")

    private fun bindReceiptData() {
        // Each row is hidden when its amount is missing or at most zero; for example, a null
        // shippingFees counts as 0.0 and removes the delivery row. orderAmount is a String, so a
        // non-numeric value throws NumberFormatException here.
        if ((data.orderAmount?.toDouble() ?: 0.0) <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.orderAmountContainer).visibility = View.GONE
        if ((data.zaltevexFees ?: 0.0) <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.zaltevexFeesContainer).visibility = View.GONE
        if (taxAmount <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.itemTaxesContainer).visibility = View.GONE
        if ((data.shippingFees ?: 0.0) <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.deliveryFeesContainer).visibility = View.GONE
        if (intent.getDoubleExtra("discountAmount", 0.0) <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.discountContainer).visibility = View.GONE
        if (intent.getDoubleExtra("loyaltyPointsMonetary", 0.0) <= 0.0 && hideEmptyRows) findViewById<LinearLayout>(ViewIds.redeemedPointsContainer).visibility = View.GONE
        // These texts are set even when their rows were hidden above.
        findViewById<TextView>(ViewIds.tvRedeemedValue).text = "${PaymentUtils.roundUpTwoDecimals(intent.getDoubleExtra("loyaltyPointsMonetary", 0.0))} EGP"
        findViewById<TextView>(ViewIds.tvOrderAmount).text = " ${PaymentUtils.roundUpTwoDecimals((data.orderAmount ?: "0.0").toDouble())}  EGP"
        findViewById<TextView>(ViewIds.tvFixedFee).text = " ${PaymentUtils.roundUpTwoDecimals((data.zaltevexFees ?: 0.0))}  EGP"

        findViewById<TextView>(ViewIds.tvTotal).text = "${PaymentUtils.roundUpTwoDecimals((data.paymentAmount ?: "0.0").toDouble())} EGP"
        findViewById<TextView>(ViewIds.tvOrderNumber).text = data.referenceNumber
        // Tax and discount are printed without rounding, so 12.5 appears as "12.5 EGP".
        findViewById<TextView>(ViewIds.tvTaxFee).text = "${taxAmount.toString()} EGP"
        findViewById<TextView>(ViewIds.tvDiscountValue).text = "${intent.getDoubleExtra("discountAmount", 0.0)} EGP"
        // The label follows launchModel.serviceTypeCode: DELIVERY or PICKUP get their own text,
        // and anything else, including a null launchModel, gets other_fees because the nullable
        // equals returns false.
        findViewById<TextView>(ViewIds.deliveryFeesLabel).text = (
                if (PaymentLauncher.launchModel?.serviceTypeCode.equals("DELIVERY")) getText(
                    StringIds.delivery_fees) else if (PaymentLauncher.launchModel?.serviceTypeCode.equals("PICKUP")) getText(StringIds.pickup_fees) else getText(StringIds.other_fees)
                )
        findViewById<TextView>(ViewIds.tvDeliveryFees).text = "${PaymentUtils.roundUpTwoDecimals((data.shippingFees ?: 0.0)).toString()} EGP"
        // expirationTime is parsed as a Long before formatting; a non-numeric value throws
        // NumberFormatException.
        data.expirationTime?.let {
            val formattedFullDate = PaymentUtils.formatDateTime(it.toLong())
            findViewById<TextView>(ViewIds.tvPayBefore).text = "${getString(StringIds.pay_before)} ${formattedFullDate}"
        }
        if(data.paymentMethod == "CashOnDelivery"){
            findViewById<TextView>(ViewIds.tvPayBefore).visibility = View.VISIBLE

        }
        // Card and installment payments replace any pay-before date with the card payment note.
        if (data.paymentMethod == "PayUsingCC" || data.paymentMethod == "Installment" ) {
            findViewById<TextView>(ViewIds.tvPayBefore).text =  getText(StringIds.card_payment_note)
            findViewById<TextView>(ViewIds.tvPayBefore).visibility = View.VISIBLE
        }


        if (intent.hasExtra("walletQr")) {
            // The extra is a data URI; only the Base64 payload after the comma is decoded
            val base64 =
                intent.getStringExtra("walletQr")?.substringAfter(",")?.toByteArray(Charsets.UTF_8)
            val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
            val qrBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            // The view is made visible even when decoding yields no bitmap.
            if (qrBitmap != null) findViewById<ImageView>(ViewIds.ivQR).setImageBitmap(qrBitmap)
            findViewById<ImageView>(ViewIds.ivQR).visibility = View.VISIBLE
        }
        // This branch row is shown first, then hidden again below for anonymous screens, so the
        // later check wins.
        if (PaymentLauncher.launchModel != null && PaymentLauncher.launchModel!!.branchName != null) run {
            findViewById<LinearLayout>(ViewIds.branchContainer).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvBranchName).text =  PaymentLauncher.launchModel?.branchName!!
        }

            val prefix = getString(StringIds.click_here_prefix)
            val clickableText = getString(StringIds.click_here)
            val fullText = "$prefix $clickableText"
            val spannable = android.text.SpannableString(fullText)
            // Only the trailing clickable part is coloured: with prefix "Tap" and clickable text
            // "here", fullText has length 8 and the span covers 4 to 8.
            spannable.setSpan(
              android.text.style.ForegroundColorSpan(resources.getColor(ResourceColors.link_color)),
                fullText.length - clickableText.length,
                fullText.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(ViewIds.tvClickHere).text = spannable

        if(PaymentLauncher.screen== PaymentLauncher.PaymentScreen.ANONYMOUS
            || PaymentLauncher.screen==PaymentLauncher.PaymentScreen.LOGIN_FOR_ANONYMOUS){
            findViewById<LinearLayout>(ViewIds.branchContainer).visibility = View.GONE

        }
        // An installment plan in the extras shows the plan layout, with the monthly amount
        // computed on the device rather than taken from the order.
        val selectedInstallment = extras?.getParcelable<PaymentPlan>("selectedInstallment")
        if (selectedInstallment != null) {
            findViewById<LinearLayout>(ViewIds.selectedInstallmentLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvDuration).text = "${selectedInstallment.noOfMonths} ${getString(StringIds.months)}"

            val fees = data.zaltevexFees ?: 0.0
            val rate = selectedInstallment.rate ?: 0.0
            val upfrontFees = selectedInstallment.upfrontFees ?: 0.0
            val discountAmount = intent.getDoubleExtra("discountAmount", 0.0)
            val tenure = selectedInstallment.noOfMonths

            // Example: a calculateTotal of 1000 plus fees of 20 minus a discount of 20 gives 1000;
            // a rate of 10 makes the financed amount 1100; over 12 months, 91.666 floors to 91.66
            // EGP; upfrontFees of 5 gives 50.
            val totalWithFees = PaymentUtils.calculateTotal() + fees - discountAmount
            val upfrontFeesAmount = totalWithFees * upfrontFees / 100

            val financedAmount = totalWithFees + (totalWithFees * rate / 100)
            findViewById<TextView>(ViewIds.tvAmount).text =
                "%.2f".format(java.util.Locale.ENGLISH, PaymentUtils.floorToTwoDecimals(financedAmount / tenure)) + " EGP"

            findViewById<TextView>(ViewIds.tvInterest).text = "${rate}" + getString((StringIds.interest_rate_suffix))
            // The interest row appears only for a positive server-supplied interestAmount.
            data.interestAmount?.let {
                if (it > 0) {
                    findViewById<TextView>(ViewIds.interestValue).text = "${data.interestAmount} EGP"
                    findViewById<LinearLayout>(ViewIds.interestContainer).visibility = View.VISIBLE
                }
            }

            if (upfrontFeesAmount > 0.0) {
                findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.VISIBLE
                // The value row shows the server's upFrontFees, while tvUpfrontFees shows the
                // percentage amount computed above.
                findViewById<TextView>(ViewIds.upfrontFeesValue).text = "${data.upFrontFees} EGP"
                findViewById<LinearLayout>(ViewIds.upfrontFeesContainer).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tvUpfrontFees).text =
                    "%.2f".format(java.util.Locale.ENGLISH, PaymentUtils.roundUpTwoDecimals(upfrontFeesAmount)) + " EGP " + getString(
                        StringIds.upfront_fees_suffix
                    )
            } else {
                findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvUpfrontFees).text = ""
            }
        } else
            findViewById<LinearLayout>(ViewIds.selectedInstallmentLayout).visibility = View.GONE
        // valU data reuses the installment views and runs after the plan block, so its duration,
        // EMI and admin-fee texts replace any computed ones.
        if (data.valUBillData != null) {
            findViewById<TextView>(ViewIds.tvPayBefore).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.selectedInstallmentLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvDuration).text = "${data.valUBillData?.tenure?:0} ${getString(StringIds.months)}"
            findViewById<TextView>(ViewIds.tvAmount).text =  "%.2f".format(java.util.Locale.ENGLISH,
                data.valUBillData?.emi?:0.0) + " ${getString(StringIds.monthly_suffix)}"

            findViewById<TextView>(ViewIds.tvInterest).text =
                "${getString(StringIds.admin_fees)} ${data.valUBillData?.adminFees?:0.0} EGP"
            findViewById<TextView>(ViewIds.tvUpfrontFees).visibility = View.GONE
            // The down-payment and financed-amount rows appear only when downPayment is above
            // zero.
            if ((data.valUBillData != null && (data.valUBillData?.downPayment?.toDouble()?:0.0) > 0.0)) {
                findViewById<TextView>(ViewIds.tvDownPayment).text =
                    "-${data.valUBillData?.downPayment?.toDouble()} EGP"
                findViewById<TextView>(ViewIds.tvTotalFinancedAmount).text =
                    "${data.valUBillData?.financedAmount} EGP"
                findViewById<LinearLayout>(ViewIds.down_payment_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.total_financed_amnt_container).visibility = View.VISIBLE
            }
        }
    }


    private fun setupClickListeners() {
        // The back icon and Cancel use handleDone, which closes the screen after the wallet
        // request ends. Done calls cancelPayment without setting walletRequested, so it stays on
        // screen.
        findViewById<BackImageView>(ViewIds.ivBack).setOnClickListener { handleDone() }
        findViewById<TextView>(ViewIds.btnDone).setOnClickListener {
            if ((data.paymentMethod == "MWALLET") && !paymentCompleted) {
                viewModel.cancelPayment(data.referenceNumber ?: "")
            } else {
                onBackPressed()
            }
        }
        findViewById<TextView>(ViewIds.btnCancel).setOnClickListener {
            handleDone()
        }
    }

    /**
     * For an unfinished MWALLET payment, this marks walletRequested and sends the reference
     * number, using an empty string when it is null; otherwise it leaves through onBackPressed.
     */
    fun handleDone() {
        if ((data.paymentMethod == "MWALLET") && !paymentCompleted) {
            walletRequested = true
            viewModel.cancelPayment(data.referenceNumber ?: "")
        } else {
            onBackPressed()
        }
    }

    private fun showOrderNumber() {
        // Shows statusDescription, not referenceNumber, after the order-number label.
        findViewById<TextView>(ViewIds.order_no_label).text = "${getString(StringIds.order_no)} ${data.statusDescription}"
    }

    @SuppressLint("StringFormatInvalid")
    fun showPaymentStatus(check: Boolean) {
        findViewById<TextView>(ViewIds.paymentStatus).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.btnCancel).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.btnDone).text = getString(StringIds.wallet_action)
        if (check) {
            findViewById<TextView>(ViewIds.paymentStatus).setTextColor(android.graphics.Color.parseColor("#FF01914C"))
            findViewById<TextView>(ViewIds.paymentStatus).text =
                getString(StringIds.payment_status) + " : " + getString(StringIds.status_success)
            findViewById<TextView>(ViewIds.tvPayBefore).visibility = View.GONE


            findViewById<TextView>(ViewIds.btnDone).text = getString(StringIds.done)

        } else {
            findViewById<TextView>(ViewIds.paymentStatus).setTextColor(android.graphics.Color.parseColor("#FFFF1100"))
            findViewById<TextView>(ViewIds.paymentStatus).text =
                getString(StringIds.payment_status) + " : " + getString(StringIds.status_unpaid)
            findViewById<TextView>(ViewIds.tvPayBefore).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvPayBefore).text = getString(StringIds.wallet_pending_note)

        }

    }

    private fun observeResult() {
        // LOADING shows PaymentUtils.init and SUCCESS or ERROR resets it. Only statusCode 200
        // marks the payment completed; any other success code leaves all state unchanged.
        viewModel.cancelState.observe(this) {
            when (it.status) {
                app.payment.util.LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    if (it.statusCode == 200) {
                        showPaymentStatus(true)
                        findViewById<TextView>(ViewIds.btnCancel).visibility = View.GONE
                        paymentCompleted = true
                        success = true
                        if (walletRequested) onBackPressed()
                    }
                }

                app.payment.util.LoadState.ERROR -> {
                    PaymentUtils.reset()
                    ToastHelper.show(
                        this,
                        it.message.toString()
                    )
                    // After an error, the screen closes only if handleDone started the request;
                    // success stays unchanged, so failure is reported.
                    if (walletRequested) onBackPressed()
                }

                LoadState.LOADING -> PaymentUtils.init(this)
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        // The original intent is returned as the result, and the order is serialised back to JSON
        // for the callback.
        setResult(Activity.RESULT_OK, intent)
        val json = Gson().toJson(data)
        if (success)
            // The success path dereferences callback with !!, while the failure path uses a safe
            // call.
            PaymentLauncher.callback!!.onSuccess(getString(app.payment.StringIds.success_message), json)
        else
            PaymentLauncher.callback?.onFailure( json)

        // finish runs before super.onBackPressed, so the activity closes after the callback has
        // been notified.
        finish()
        super.onBackPressed()
    }
}
