/*
 * Final step of the Forsa flow: it shows the amounts, asks for a one-time code for the chosen plan
 * as soon as the view exists, and pays with the phone and a six-character code once confirmed. The
 * activity-scoped CheckoutViewModel reports code requests through forsaPlansState and the payment
 * through valuTransferState. A successful payment is turned into JSON with Gson and sent to
 * PaymentLauncher.callback. The activity then either finishes at once, or opens ReceiptActivity
 * and finishes only when that returns RESULT_OK to onActivityResult.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import app.fragment.ContainerFragment
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ApiConfig
import app.payment.util.PaymentUtils
import app.payment.util.LoadState
import app.payment.util.ToastHelper
import app.payment.util.observeChanges
import app.payment.PaymentLauncher
import com.google.gson.Gson
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import app.payment3.CheckoutViewModel
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import java.util.Locale

class ForsaOTPFragment : ContainerFragment() {

    lateinit var forsaOTPView: View
    /**
     * activityViewModels() ties this instance to the host activity, so lastAmount is read from the
     * activity-wide instance rather than from one made for this fragment.
     */
    private val viewModel: CheckoutViewModel by activityViewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        forsaOTPView = inflater.inflate(LayoutIds.fragment_forsa_o_t_p, container, false)
        return forsaOTPView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindAmounts()
        // This runs on every view creation, so coming back to this screen from the back stack also
        // requests a new code.
        resendOtp()
        setupClickListeners()
        setupObservers()
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    fun setupClickListeners() {

        requireView().findViewById<TextView>(ViewIds.tvResend).setOnClickListener {
            resendOtp()
        }
        requireView().findViewById<TextView>(ViewIds.confirmBtn).setOnClickListener {
            // collect OTP
            val otp = requireView().findViewById<OTPView>(ViewIds.otpView).getStringFromFields()

            // Only the length is checked. Five digits are rejected with a toast, while any six
            // characters are sent as typed.
            if (otp.length != 6) {
                Toast.makeText(
                    requireContext(), (requireContext().getString(StringIds.error_otp_length)),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // The plan id is not passed here; only the phone from the arguments and the typed code
            // go to payForsa.
            viewModel.payForsa(phone, otp)

        }

        requireView().findViewById<BackImageView>(ViewIds.backBtn).setOnClickListener { goBack() }

    }

    /** The customer's phone and the chosen plan, as ForsaPlansFragment hands them on. */
    private val phone get() = requireArguments().getString("phone").orEmpty()

    /** Asks forsa/installment-plans to open the chosen plan, which sends the customer a new code. */
    fun resendOtp() {
        viewModel.submitForsaPayment(phone, requireArguments().getString("planId"))
    }

    fun setupObservers() {
        // This follows the requests started by resendOtp. Any status other than LOADING or ERROR,
        // success included, only calls PaymentUtils.reset and keeps the customer here.
        viewModel.forsaPlansState.observe(viewLifecycleOwner) { res ->
            when (res.status) {
                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    ToastHelper.showToast(requireContext(), res.message.toString())
                }
                else -> PaymentUtils.reset()
            }
        }
        viewModel.valuTransferState.observeChanges(viewLifecycleOwner) { res ->
            when (res.status) {
                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val orderDetails = Gson().toJson(res.data)
                    PaymentLauncher.callback?.onPaymentResult(getString(StringIds.payment_success), orderDetails)
                    // Only an explicit true skips the receipt. A null launch model or flag starts
                    // ReceiptActivity for a result, with the order JSON under "data".
                    if (PaymentLauncher.launchModel?.isSkipReceipt == true) {
                        PaymentLauncher.callback?.onSuccess(getString(StringIds.payment_success), orderDetails)
                        PaymentLauncher.reset()
                        requireActivity().finish()
                    } else startActivityForResult(Intent(requireActivity(), ReceiptActivity::class.java).putExtra("data", orderDetails), ApiConfig.receiptRequestCode)
                }
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    ToastHelper.showToast(requireContext(), res.message.toString())
                }
                else -> {}
            }
        }
    }

    private fun bindAmounts() {
        val Locale = Locale.ENGLISH

        forsaOTPView.findViewById<TextView>(ViewIds.tvSubtotal).setText(
            "${PaymentUtils.roundUpTwoDecimals(PaymentUtils.calculateTotal())} EGP"
        )

        // The fee row becomes visible only for a positive lastAmount, and its text is the
        // unrounded number.
        if (viewModel.lastAmount > 0) {
            forsaOTPView.findViewById<TextView>(ViewIds.tvZaltevexFees)
                .setText(viewModel.lastAmount.toString() + " " + "EGP")
            forsaOTPView.findViewById<LinearLayout>(ViewIds.zaltevex_fees_container).visibility = View.VISIBLE
        }
        // lastAmount is added before rounding. A subtotal of 100 plus a fee of 2.5 goes into
        // roundUpTwoDecimals as 102.5.
        forsaOTPView.findViewById<TextView>(ViewIds.tvTotal).setText(
            "${PaymentUtils.roundUpTwoDecimals(
                PaymentUtils.calculateTotal().plus(viewModel.lastAmount)
            )} EGP"
        )

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the receipt being cancelled, leaves the activity open on this
        // screen.
        if (resultCode == Activity.RESULT_OK && requestCode == ApiConfig.receiptRequestCode) {
            requireActivity().finish()
        }
    }
}
