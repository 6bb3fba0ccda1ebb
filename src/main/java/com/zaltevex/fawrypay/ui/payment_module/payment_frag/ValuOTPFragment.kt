/*
 * Drives the OTP step of a ValU installment payment. It shows the subtotal, fee and total, submits
 * the installment request as soon as the view is created, and lets the user confirm a 6-digit code
 * or resend. Everything goes through the activity-scoped CheckoutViewModel in stages:
 * confirmValuOtp success triggers payValuBill with the entered code, and that transfer result is
 * reported to the PaymentLauncher callback. The outcome either finishes the host activity directly
 * or opens ReceiptActivity, and a RESULT_OK from the receipt also finishes the activity.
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
import androidx.navigation.fragment.navArgs
import app.fragment.ContainerFragment
import app.payment3.CheckoutViewModel
import app.payment3.ValuOTPFragmentArgs as ValuOtpFragmentArgs
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import com.google.gson.Gson
import java.util.Locale
import app.model.OrderResponse
import app.model.ValUBillData
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ApiConfig
import app.payment.util.PaymentUtils
import app.payment.util.LoadState
import app.payment.util.ToastHelper
import app.payment.util.observeChanges

class ValuOTPFragment : ContainerFragment() {
    /**
     * Assigned from the navigation arguments in onViewCreated; the validation observer later
     * writes otpValue into this same object before paying.
     */
    private lateinit var valuBillData : ValUBillData
    lateinit var valuOTPView : View
    /**
     * Activity-scoped, so the checkout states observed here are shared with the host activity
     * rather than owned by this fragment.
     */
    private val viewModel : CheckoutViewModel by activityViewModels()
    private val navArgs : ValuOtpFragmentArgs by navArgs()
    /**
     * Starts false, so a verify success from the initial submit shows no toast; only the resend
     * button sets it to true.
     */
    private var dismissing : Boolean = false

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    private fun showAmounts(){
        val locale = Locale.ENGLISH
        // The subtotal is the rounded calculateTotal, while the fee line below is appended
        // unrounded.
        valuOTPView.findViewById<TextView>(ViewIds.tvSubtotal).text = buildString {
            append(PaymentUtils.roundUpTwoDecimals(PaymentUtils.calculateTotal()))
            append(" EGP")
        }
        // The fee row is only made visible for a positive lastAmount; at zero it keeps the
        // visibility the layout gives it.
        if (viewModel.lastAmount > 0.0){
            valuOTPView.findViewById<TextView>(ViewIds.tvZaltevexFees).text = buildString {
                append(viewModel.lastAmount)
                append(" EGP")
            }
            valuOTPView.findViewById<LinearLayout>(ViewIds.zaltevex_fees_container).visibility = View.VISIBLE
        }
        // For example, a 100.0 total with a 5.5 fee gives 105.5, which is then passed through
        // roundUpTwoDecimals.
        val grandTotal = PaymentUtils.calculateTotal()+viewModel.lastAmount
        valuOTPView.findViewById<TextView>(ViewIds.tvTotal).text = buildString {
            append(PaymentUtils.roundUpTwoDecimals(grandTotal))
            append(" EGP")
        }
    }

    fun bindClickListeners() {
        // The flag is set before resubmitting so that the following verify success shows the
        // otp_resent toast.
        requireView().findViewById<TextView>(ViewIds.tvResendCode).setOnClickListener {
            setDismissing(true)
            submitPayment()
        }

        requireView().findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            val otpView = requireView().findViewById<OTPView>(ViewIds.otpView)
            // Only exactly six characters are sent; any other length shows invalid_otp. A null
            // mobile number or order reference becomes an empty string.
            if (otpView.getStringFromFields().length == 6){
                viewModel.confirmValuOtp(
                    otpView.getStringFromFields(),
                    valuBillData.mobileNumber ?: "",
                    valuBillData.orderRefNo ?: "")
            }else{
                Toast.makeText(requireContext(), requireContext().getString(StringIds.invalid_otp), Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<BackImageView>(ViewIds.ivBack).setOnClickListener {
            navigateBack()
        }
    }

    fun observeViewModel() {
        viewModel.validateValuState.observeChanges(viewLifecycleOwner) {result ->
            when (result.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }
                // On validation success the OTP field is read again at that moment, stored on
                // valuBillData and passed to payValuBill.
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    viewModel.payValuBill(
                        valuBillData.apply {
                            otpValue = requireView().findViewById<OTPView>(ViewIds.otpView).getStringFromFields()
                        }
                    )
                }
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        }

        viewModel.valuTransferState.observeChanges(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                } // Show loading
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // The success payload is serialized once, and the same JSON goes to the
                    // callback and then to either finishWithResult or the receipt screen.
                    val orderDetails = Gson().toJson(result.data!!)
                    PaymentLauncher.instance.callback?.onPaymentResult(getString(StringIds.payment_success), orderDetails)

                    // launchModel must be non-null here; isSkipReceipt chooses between finishing
                    // immediately and showing ReceiptActivity.
                    if (PaymentLauncher.instance.launchModel!!.isSkipReceipt){
                        finishWithResult(getString(StringIds.payment_success), orderDetails)
                    }else{
                        val intent =
                            Intent(requireActivity(), ReceiptActivity::class.java)
                                .putExtra("data", orderDetails)
                        startActivityForResult(intent, ApiConfig.instance.receiptRequestCode)
                    }
                }
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // The failure payload is an OrderResponse carrying only the status code and
                    // message, serialized to JSON.
                    var json = OrderResponse().let {
                        it.statusCode = result.statusCode
                        it.statusDescription = result.message
                        Gson().toJson(it)
                    }
                    PaymentLauncher.instance.callback?.onPaymentResult(getString(StringIds.payment_failed), json)

                    // A 403 response means the session has expired
                    if (result.statusCode == 403 || result.message.equals("HTTP 403 Forbidden")) {
                        // Session expiry replaces the JSON with the localized message and finishes
                        // through onFailure, never showing a receipt.
                        ToastHelper.showToast(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                        json = requireContext().getText(StringIds.session_expired_error).toString()
                        finishWithMessage(json)
                    } else {
                        ToastHelper.showToast(
                            requireActivity(),
                            result.message.toString()
                        )

                        // Other failures either finish with the JSON, or open the receipt with
                        // isSuccess false so it renders as a failure.
                        if (PaymentLauncher.instance.launchModel!!.isSkipReceipt){
                            finishWithMessage(json)
                        }else{
                            val intent =
                                Intent(requireActivity(), ReceiptActivity::class.java)
                                    .putExtra("data", json)
                                    .putExtra("isSuccess", false)
                            startActivityForResult(intent, ApiConfig.instance.receiptRequestCode)
                        }
                    }
                }
                else -> {}
            }
        }
        // Uses observe instead of observeChanges, unlike the two observers above.
        viewModel.verifyCustomerState.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                } // Show loading
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // The toast appears only after a resend; the verify success from the first
                    // submit stays silent.
                    if (isDismissing()) ToastHelper.showToast(requireContext(), requireContext().getString(StringIds.otp_resent))
                }
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    ToastHelper.showToast(requireContext(), result.message.toString())
                }
                else -> {}
            }
        }
    }

    /**
     * Reads the navigation arguments directly rather than valuBillData. Null amounts become 0.0
     * and null strings become empty, and tenureList is passed unchanged.
     */
    fun submitPayment(){
        viewModel.submitValuInstallment(
            navArgs.valuBilldata.mobileNumber ?: "",
            navArgs.valuBilldata.orderRefNo ?: "",
            navArgs.valuBilldata.financedAmount ?: 0.0,
            navArgs.valuBilldata.downPayment ?: 0.0,
            navArgs.valuBilldata.toUAmount ?: 0.0,
            navArgs.valuBilldata.cashbackAmount ?: 0.0,
            navArgs.tenureList
        )
    }

    fun setDismissing(value:Boolean){
        dismissing = value
    }

    fun isDismissing(): Boolean {
        return dismissing
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the listeners and observers, since they dereference this lateinit field.
        valuBillData = navArgs.valuBilldata

        // Amounts are shown and the request is submitted before the click listeners and observers
        // are attached.
        showAmounts()
        submitPayment()
        bindClickListeners()
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in a field because showAmounts looks its views up through it.
        valuOTPView = inflater.inflate(LayoutIds.fragment_valu_o_t_p, container, false)
        return valuOTPView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the receipt request finishes the activity; any other result
        // leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == ApiConfig.instance.receiptRequestCode) {
            requireActivity().finish()
        }
    }

    /**
     * The callback is invoked before PaymentLauncher.reset, then the host activity is finished.
     */
    fun finishWithMessage(msg: String) {
        PaymentLauncher.instance.callback?.onFailure(msg)
        PaymentLauncher.instance.reset()
        requireActivity().finish()
    }

    /**
     * Same order as finishWithMessage, but reports success with the given data.
     */
    fun finishWithResult(msg: String, data: Any?) {
        PaymentLauncher.instance.callback?.onSuccess(msg, data)
        PaymentLauncher.instance.reset()
        requireActivity().finish()
    }
}
