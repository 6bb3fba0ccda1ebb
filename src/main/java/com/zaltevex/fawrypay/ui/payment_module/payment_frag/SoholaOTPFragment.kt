/*
 * Runs an installment payment that includes an OTP step. When the view is created it shows the
 * subtotal, an optional fee row and the total, then submits the installment request and wires the
 * skip, verify and back buttons. Verifying sends the OTP for validation. A successful validation
 * pays the bill with the OTP copied into the bill data. The transfer result either finishes the
 * host activity with data or opens a receipt screen. Each of the three observed states from the
 * activity-scoped view model shows progress through PaymentUtils.init on LOADING and clears it
 * through PaymentUtils.reset on SUCCESS or ERROR.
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
import app.model.OrderResponse
import app.model.ValUBillData
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment.util.ApiConfig
import app.payment.util.observeChanges
import app.payment3.CheckoutViewModel
import app.payment3.ValuOTPFragmentArgs as ValuOtpFragmentArgs
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import com.google.gson.Gson

internal class SoholaOTPFragment : ContainerFragment() {

    /**
     * Assigned in onCreateView, so reading it before the view exists throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var soholaOTPView: View
    /**
     * Set from the navigation args in onViewCreated, and must be set before the verify button or
     * the validation observer reads it.
     */
    private lateinit var valuBillData: ValUBillData
    /**
     * Scoped to the activity, so the view model and its state holders are shared with other
     * fragments of the same activity.
     */
    private val paymentViewModel: CheckoutViewModel by activityViewModels()
    private val args: ValuOtpFragmentArgs by navArgs()

    /**
     * Within this class it is only ever set to true, by the skip button. Once skipped, every later
     * successful customer verification shows the cancelled message.
     */
    private var cancelRequested = false

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    /**
     * The total is calculateTotal() plus lastAmount. For example, a subtotal of 100 with
     * lastAmount 5.0 shows a fee of "5.0 EGP" and a total computed from 105. If lastAmount is zero
     * or negative, the fee row keeps the visibility the layout gives it.
     */
    private fun bindAmounts() {
        val subtotalView = soholaOTPView.findViewById<TextView>(ViewIds.tvSubtotal)
        subtotalView.text = "${PaymentUtils.roundUpTwoDecimals(PaymentUtils.calculateTotal())} EGP"

        if (paymentViewModel.lastAmount > 0.0) {
            val zaltevexFeesView = soholaOTPView.findViewById<TextView>(ViewIds.tvZaltevexFees)
            // Unlike the subtotal and total, the fee is printed without passing through
            // roundUpTwoDecimals.
            zaltevexFeesView.text = "${paymentViewModel.lastAmount} EGP"
            val feesContainer = soholaOTPView.findViewById<LinearLayout>(ViewIds.zaltevexFeesContainer)
            feesContainer.visibility = View.VISIBLE
        }

        val totalView = soholaOTPView.findViewById<TextView>(ViewIds.tvTotal)
        totalView.text =
            "${PaymentUtils.roundUpTwoDecimals(PaymentUtils.calculateTotal() + paymentViewModel.lastAmount)} EGP"
    }

    fun setClickListeners() {
        // Skipping marks the cancel flag and then submits the same installment request again that
        // onViewCreated already sent.
        soholaOTPView.findViewById<TextView>(ViewIds.btnSkipOtp).setOnClickListener {
            setCancelRequested(true)
            startPayment()
        }

        soholaOTPView.findViewById<TextView>(ViewIds.btnVerifyOtp).setOnClickListener {
            val otp = soholaOTPView.findViewById<OTPView>(ViewIds.otpView)

            // Only exactly six characters are accepted. A missing mobile number or order reference
            // is sent as an empty string instead of blocking the call.
            if (otp.getStringFromFields().length == 6) {
                val mobileNumber = valuBillData.mobileNumber ?: ""
                val orderRefNo = valuBillData.orderRefNo ?: ""
                paymentViewModel.confirmValuOtp(
                    otp.getStringFromFields().toString(),
                    mobileNumber,
                    orderRefNo
                )
            } else Toast.makeText(
                requireContext(),
                requireContext().getString(StringIds.invalidOtpLength),
                Toast.LENGTH_SHORT
            ).show()
        }

        soholaOTPView.findViewById<BackImageView>(ViewIds.backButton).setOnClickListener {
            goBack()
        }

    }


    fun observeViewModel() {
        // A successful OTP validation is what leads to payValuBill. The OTP is read again from the
        // view at that moment, so edits made after tapping verify are the ones paid with.
        paymentViewModel.validateValuState.observeChanges(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.SUCCESS -> {
                    PaymentUtils.reset()

                    valuBillData.otpValue = soholaOTPView.findViewById<OTPView>(ViewIds.otpView)
                        .getStringFromFields()
                    paymentViewModel.payValuBill(valuBillData)
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()

                    Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }


        paymentViewModel.valuTransferState.observeChanges(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.SUCCESS -> {
                    PaymentUtils.reset()

                    // A SUCCESS with null data throws here.
                    val response = resource.data!!
                    val gsonData = Gson().toJson(response)
                    PaymentLauncher.instance.callback?.logEvent(
                        getString(StringIds.paymentSuccess),
                        gsonData
                    )

                    // Assumes launchModel has been set on the launcher. If it is null, this
                    // throws.
                    if (PaymentLauncher.instance.launchModel!!.isSkipReceipt) {
                        finishWithData(
                            getString(StringIds.paymentSuccess),
                            gsonData
                        )
                    } else startActivityForResult(
                        Intent(
                            requireActivity(),
                            ReceiptActivity::class.java
                        ).putExtra("data", gsonData), ApiConfig.instance.receiptRequestCode
                    )
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()

                    // Declared as var because the 403 branch replaces this JSON with a plain
                    // localized message.
                    var gsonData =
                        Gson().toJson(
                            OrderResponse()
                                .apply {
                                    statusCode = resource.statusCode
                                    statusDescription = resource.message
                                }
                        )

                    PaymentLauncher.instance.callback?.logEvent(
                        getString(StringIds.paymentFailure),
                        gsonData
                    )

                    // A 403 means the session expired: report it and close the flow
                    if (resource.statusCode == 403 || resource.message?.contains("HTTP 403 Forbidden") == true) {
                        // After the toast, the callback receives the session-expired text instead
                        // of the failure JSON.
                        ToastHelper.showToast(
                            requireActivity(),
                            requireActivity().getString(StringIds.sessionExpiredError)
                        )
                        gsonData =
                            requireContext().getText(StringIds.sessionExpiredError)
                                .toString()
                        finishWithMessage(gsonData)
                    } else {
                        ToastHelper.showToast(
                            requireActivity(),
                            resource.message.toString()
                        )
                        // Other errors follow the same skip-receipt choice as success, but the
                        // receipt is told isSuccess is false.
                        if (PaymentLauncher.instance.launchModel!!.isSkipReceipt)
                            finishWithMessage(gsonData)
                        else startActivityForResult(
                            Intent(
                                requireActivity(),
                                ReceiptActivity::class.java
                            )
                                .putExtra("data", gsonData).putExtra(
                                    "isSuccess",
                                    false
                                ), ApiConfig.instance.receiptRequestCode
                        )
                    }
                }
                else -> {}
            }
        }

        // A successful customer verification only shows a message when the skip button set the
        // cancel flag. Otherwise it just clears the progress indicator.
        paymentViewModel.verifyCustomerState.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.SUCCESS -> {
                    PaymentUtils.reset()

                    if (isCancelRequested())
                        ToastHelper.showToast(
                            requireContext(), requireContext().getString(StringIds.paymentCancelled).toString()
                        )
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()

                    ToastHelper.showToast(requireContext(), resource.message.toString())
                }
                else -> {}
            }
        }
    }

    /**
     * Builds the request from the navigation args, not from valuBillData. Null amounts become 0.0,
     * and the settlement amount comes from toUAmount.
     */
    fun startPayment() {
        paymentViewModel.submitValuInstallment(
            mobileNumber = args.valuBilldata.mobileNumber ?: "",
            orderRefNo = args.valuBilldata.orderRefNo ?: "",
            financedAmount = args.valuBilldata.financedAmount ?: 0.0,
            downPayment = args.valuBilldata.downPayment ?: 0.0,
            settlementAmount = args.valuBilldata.toUAmount ?: 0.0,
            cashbackAmount = args.valuBilldata.cashbackAmount ?: 0.0,
            tenureList = args.tenureList
        )
    }

    fun setCancelRequested(value: Boolean) {
        cancelRequested = value
    }

    /**
     * Only an OK result from the receipt request closes the activity. Any other result leaves the
     * user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ApiConfig.instance.receiptRequestCode) {
                requireActivity().finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        soholaOTPView = inflater.inflate(LayoutIds.fragmentsoholaotp, container, false)
        return soholaOTPView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The order matters here: valuBillData is assigned first because the listeners and observers
     * registered below read it, and the payment is submitted before those observers are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        valuBillData = args.valuBilldata

        bindAmounts()
        startPayment()
        setClickListeners()
        observeViewModel()
    }

    /**
     * First notifies the launcher callback with the message, then resets the launcher and closes
     * the activity.
     */
    fun finishWithMessage(msg: String) {
        PaymentLauncher.instance.callback?.onFinish(msg)
        PaymentLauncher.instance.reset()
        requireActivity().finish()
    }

    /**
     * Same sequence as finishWithMessage, but passes the payload through onFinishWithData.
     */
    fun finishWithData(msg: String, data: Any?) {
        PaymentLauncher.instance.callback?.onFinishWithData(msg, data)
        PaymentLauncher.instance.reset()
        requireActivity().finish()
    }

    fun isCancelRequested(): Boolean = cancelRequested
}
