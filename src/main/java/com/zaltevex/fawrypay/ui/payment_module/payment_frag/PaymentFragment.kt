/*
 * Runs a checkout screen that lists payment methods, applies a voucher, prices the order, starts
 * the chosen payment and hands the outcome back through PaymentLauncher. The fragment asks the
 * activity-scoped CheckoutViewModel for merchant info, methods, plans, cards and transactions.
 * Each LiveData observer then rebuilds views or changes the fragment's pricing fields when its
 * result arrives. The pricing state is shared by the observers, the Pay button and the plan
 * listener: discountAmount, installmentFee, upfrontFees, totalAmount and the view model's
 * lastAmount. updatePriceBreakdown must run after any of these changes. Every path ends in
 * finishWithResult, in finishWithFailure, or in a ReceiptActivity whose result onActivityResult
 * turns into closing the activity.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.app.Activity
import android.content.Intent
import com.zaltevex.fawrypay.ui.activities.MigsAuthenticationActivity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.ResourceColors
import app.payment.StringIds
import app.payment.ViewIds
import app.model.AccountType2 as AccountType
import app.model.BaseResponse
import app.model.CardDetails
import app.model.CardInfo
import app.model.InstallmentOption
import app.model.OrderResponse
import app.model.PaymentMethod
import app.model.PaymentPlan
import app.model.PurchaseRequest
import app.payment.util.ApiConfig
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import util.PreferenceUtils
import app.payment.util.Sha256Hasher
import app.payment.util.ToastHelper
import app.payment3.CheckoutViewModel
import app.payment3.InstallmentPlanAdapter
import app.payment3.AdapterCallbacks as PaymentFormListener
import app.payment3.PaymentMethodAdapter
import app.payment3.PlanClickListener
import app.payment3.DateAndTimeFragment as ScheduledOrderFragment
import app.fragment.ContainerFragment
import app.card.CardValidationViewModel
import app.pricing.PaymentCalculator
import app.alvibex.AlviBexSheet
import payment.card.CardDetailsSheet
import app.merchant.MerchantInfoViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Implements the adapter callbacks interface, imported as PaymentFormListener. Through it,
 * PaymentMethodAdapter calls back into onPaymentMethodSelected, onCardSelected,
 * onInstallmentSelected, getInstallmentPlans and isSupportedBin as the user works through the
 * method list.
 */
class PaymentFragment : ContainerFragment(), PaymentFormListener {

    // ══════════════════════════════════════════════════════
    // FIELDS
    // ══════════════════════════════════════════════════════

    lateinit var paymentFragmentView: View
    /**
     * Scoped to the host activity, so coupon, couponCode, lastAmount and isProcessing outlive this
     * fragment and are shared with other fragments of that activity. For the same reason,
     * onDestroy clears the coupon here.
     */
    private val paymentViewModel: CheckoutViewModel by activityViewModels()
    /**
     * Scoped to this fragment. It is used only to store a card when the user submits the add-card
     * sheet with saving requested.
     */
    private val cardViewModel: CardValidationViewModel by viewModels()

    /**
     * Serializes orders, coupons and error responses into the JSON strings passed to the launcher
     * callback, the receipt screen and the coupon validation destination.
     */
    val gson = Gson()
    lateinit var viewChoosePaymentView: View
    lateinit var viewAddVoucherView: View
    var viewPriceBreakdownView: View? = null

    /**
     * Holds the methods from the latest cart response in server order and is the list given to
     * PaymentMethodAdapter. After loadPaymentMethods, visibleMethods refers to this same list
     * object, so the removals done there also remove entries here.
     */
    var paymentMethods = ArrayList<PaymentMethod>()
    var appliedCoupon: PurchaseRequest? = null
    /**
     * Methods left after launch-mode filtering, with the merchant's line items appended. This is
     * what the adapter's updateList receives.
     */
    private var visibleMethods = ArrayList<PaymentMethod>()
    var paymentAdapter: PaymentMethodAdapter? = null

    /**
     * Last method reported by onPaymentMethodSelected. It feeds fee calculation, installment
     * filtering and the external onSelected call, and stays null until a method is chosen.
     */
    var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Plan resolved from the installment adapter's selected id just before the receipt opens, so
     * the receipt can show it. It is null for the -1 choice or when no option has that id.
     */
    var selectedInstallment: PaymentPlan? = null
    /**
     * The cart method whose code is "Installment". Its fee becomes installmentFee, and once a plan
     * other than -1 is picked the breakdown is priced with this method instead of
     * selectedPaymentMethod.
     */
    var installmentOption: PaymentMethod? = null

    /**
     * Plans from the last installment-plans response, refilled in place on each success.
     */
    var installmentPlans = ArrayList<InstallmentOption>()
    /**
     * Options that installmentPlanFor and getInstallmentPlans search. After a successful card
     * match it points at the same list object as installmentPlans.
     */
    var installmentOptions = ArrayList<InstallmentOption>()

    /**
     * Account types from the cart response. They are passed with cardBin to
     * PaymentCalculator.getFee whenever the breakdown is priced.
     */
    var cardOptions: ArrayList<AccountType>? = null
    /**
     * Saved-card sheet last shown. The cardsState observer checks isAdded on it so a repeated
     * emission does not open a second sheet.
     */
    var cardsDialog: AlviBexSheet? = null
    /**
     * Last saved card picked in the sheet. Payment reads the adapter's savedCard, which the same
     * listener sets.
     */
    var selectedCard: CardInfo? = null

    /**
     * Prefixes taken from the FPCARD account type's paNumbers. isSupportedBin tests entered card
     * numbers against them.
     */
    var cardBins: ArrayList<String>? = ArrayList()

    /**
     * Coupon discount in the same unit as the totals. It is 0.0 while no voucher is applied, is
     * set by the coupon observer and is zeroed by resetVoucher.
     */
    var discountAmount = 0.0
    /**
     * Fee of the "Installment" method, rounded up to two decimals when the cart loads. It is added
     * to the base before a plan's upfront percentage is applied, and it is handed to the
     * installment adapter.
     */
    var installmentFee = 0.0
    /**
     * Absolute upfront fee of the chosen plan, derived from the plan's percentage. It is zero for
     * the -1 choice and is reset whenever a method other than FPCARD is selected.
     */
    var upfrontFees = 0.0
    /**
     * Last total computed by updatePriceBreakdown. It is the amount passed to an external method's
     * onSelected and to the installment adapter, so it is only current after updatePriceBreakdown
     * has run.
     */
    var totalAmount = 0.0

    // Hides the discount and fees rows of the breakdown while their amounts are zero
    private var hideZeroRows = true
    /**
     * True while a coupon is applied. The apply icon does nothing until resetVoucher clears it.
     */
    var voucherApplied = false
    /**
     * Never assigned in this class, so loadPaymentMethods always removes cash-account entries.
     */
    private var sortDisabled = false
    /**
     * Set when the current card's plan list is non-empty. Together with savedCardFlow it routes
     * Pay to plan selection, and Pay refuses the "Installment" code while it is false.
     */
    var cardMatchFound = false
    /**
     * Set by isSupportedBin on every check. Pay refuses the FPCARD code while it is false.
     */
    var zaltevexCardMatch = false
    /**
     * Turned on when the cart offers an "Installment" method. It makes card choices recalculate
     * transactions, and when a plan matched it sends Pay and submitOrder down the installment
     * path.
     */
    var savedCardFlow = false

    // First six digits of the entered card, or the saved card's number when one is chosen
    val cardBin: String?
        get() {
            var bin: String? = null
            if (paymentAdapter?.savedCard?.firstSixDigits != null) {
                bin = paymentAdapter?.savedCard?.firstSixDigits
            } else if (!paymentAdapter?.paymentForm?.cardNumber.isNullOrEmpty()) {
                // Example: a typed number "4111111111111111" yields "411111", while five typed
                // digits give null. A saved card's firstSixDigits always wins over anything typed.
                if (paymentAdapter?.paymentForm?.cardNumber!!.length >= 6) {
                    bin = paymentAdapter?.paymentForm?.cardNumber!!.substring(0, 6)
                }
            }
            return bin
        }

    // ══════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching, since the fragment framework adds it.
        // showScheduledTime runs before the view is returned and reads launchModel with !!, so the
        // launcher must be populated before this fragment creates its view.
        paymentFragmentView = inflater.inflate(LayoutIds.payment_fragment, container, false)
        showScheduledTime()
        return paymentFragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requests are issued before the observers are attached. LiveData hands its latest value
        // to a newly active observer, so results posted in between still arrive.
        paymentViewModel.fetchMerchantInfo()
        observeViewModels()
    }

    /**
     * A RESULT_OK from the receipt (normal or beta request code) closes the whole activity, and a
     * RESULT_OK from the 3-D Secure page is parsed by handleOnlinePaymentResult. Any other 3-D
     * Secure result clears stored preferences and finishes as cancelled. A non-OK receipt result
     * leaves this screen open.
     */
    override fun onActivityResult(request: Int, result: Int, data: Intent?) {
        super.onActivityResult(request, result, data)
        if (result == Activity.RESULT_OK) {
            if (request == ApiConfig.receiptRequestCode || request == ApiConfig.requestCodeBeta) {
                requireActivity().finish()
            } else if (request == ApiConfig.threeDSecureRequestCode) {
                handleOnlinePaymentResult(data)
            }
        } else if (request == ApiConfig.threeDSecureRequestCode) {
            PreferenceUtils.clearData(requireContext())
            finishWithFailure(getString(StringIds.payment_cancelled))
        }
    }

    override fun onDestroy() {
        // The coupon lives in the activity-scoped model, so it is cleared here rather than left
        // behind once this fragment is gone.
        paymentViewModel.clearCoupon()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Payment methods are requested only when the launch model carries a signature.
        // onViewCreated runs before onActivityCreated, so this request goes out before
        // observeViewModels attaches the cart observer, which relies on LiveData replay.
        val hasSignature = PaymentLauncher.launchModel?.signature != null
        if (hasSignature) {
            paymentViewModel.fetchPaymentMethods()
        }
        setupClickListeners()
        setupBackPressed()
    }

    // ══════════════════════════════════════════════════════
    // UI SETUP
    // ══════════════════════════════════════════════════════

    private fun observeViewModels() {
        // Transaction status is used only to toast errors with their code and message. Other
        // states are ignored.
        paymentViewModel.transactionStatusState.observe(viewLifecycleOwner, Observer {
            if (it.status == LoadState.ERROR) {
                ToastHelper.show(requireContext(), "${it.statusCode} ${it.message}")
            }
        })

        // Each cart success rebuilds the screen. The method container and price breakdown
        // container are emptied and re-inflated, so repeated emissions replace views instead of
        // stacking them.
        paymentViewModel.cartState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    // As in every observer here, LOADING calls PaymentUtils.init and the terminal
                    // states start with PaymentUtils.reset.
                    PaymentUtils.reset()
                    val model = it.data
                    if (!model?.paymentMethods.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayoutCompat>(ViewIds.paymentViewsContainer)
                            .removeAllViews()
                        viewChoosePaymentView =
                            layoutInflater.inflate(
                                LayoutIds.view_choose_payment,
                                paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.paymentViewsContainer),
                                false
                            )
                        cardOptions = it.data?.accountTypeModels
                        paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.paymentViewsContainer)
                            .addView(viewChoosePaymentView)
                        paymentMethods.clear()
                        if (it.data != null && it.data?.paymentMethods != null) {
                            var creditCardIndex = -1
                            // Methods keep server order. The "Installment" entry is remembered in
                            // installmentOption, its fee is rounded into installmentFee, and
                            // savedCardFlow is switched on. Every other entry is first unselected
                            // so no stale selection survives. "CashAccount" gets its display name
                            // from string resources after being added; the list holds the same
                            // object, so the new name is what gets shown.
                            it.data?.paymentMethods?.forEachIndexed { index, method ->
                                if (method.code.equals("Installment")) {
                                    installmentOption = method
                                    paymentMethods.add(method)
                                    installmentFee = PaymentUtils.roundUpTwoDecimals(PaymentCalculator.getFee(method))
                                    savedCardFlow = true
                                } else {
                                    if (method.code.equals("PayUsingCC")) {
                                        creditCardIndex = index
                                    }
                                    method.selected = false
                                    paymentMethods.add(method)
                                }
                                if (method.code.equals("CashAccount")) {
                                    method.name = requireContext().getText(StringIds.cash_account).toString()
                                }
                            }
                            // On the AVL screen only "PayUsingCC" is kept and it is preselected.
                            if (PaymentLauncher.screen == PaymentLauncher.PaymentScreen.AVL) {
                                paymentMethods =
                                    paymentMethods.filter { method -> method.code.equals("PayUsingCC") }
                                        .toCollection(ArrayList())
                                paymentMethods[0].selected = true
                            }
                            paymentAdapter = PaymentMethodAdapter(
                                requireContext(),
                                paymentMethods,
                                this@PaymentFragment
                            )
                            viewChoosePaymentView.findViewById<RecyclerView>(ViewIds.rvChoosePayment).adapter =
                                paymentAdapter
                        }
                        // Launch-mode filtering runs only after the adapter exists, because
                        // loadPaymentMethods delivers its result through
                        // paymentAdapter.updateList.
                        loadPaymentMethods()
                    }
                    // The voucher view is inflated on every success, even when the cart has no
                    // methods. It is then hidden when the launch model disallows vouchers or the
                    // screen is AVL.
                    viewAddVoucherView = layoutInflater.inflate(
                        LayoutIds.view_add_voucher,
                        paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.paymentViewsContainer),
                        false
                    )
                    paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.paymentViewsContainer)
                        .addView(viewAddVoucherView)
                    fillVoucherCode()
                    setupVoucherListeners()
                    viewAddVoucherView.visibility = View.VISIBLE
                    val launchModel = PaymentLauncher.launchModel
                    if (launchModel != null && !launchModel.isAllowVoucher) {
                        viewAddVoucherView.visibility = View.GONE
                    }
                    if (PaymentLauncher.screen == PaymentLauncher.PaymentScreen.AVL) {
                        viewAddVoucherView.visibility = View.GONE
                    }
                    // Kept in the nullable viewPriceBreakdownView. The pricing helpers skip their
                    // UI updates while it is null but still recompute totalAmount.
                    viewPriceBreakdownView = layoutInflater.inflate(
                        LayoutIds.view_price_breakdown,
                        paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.priceBreakdownContainer),
                        false
                    )
                    paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.priceBreakdownContainer)
                        .removeAllViews()
                    paymentFragmentView.findViewById<LinearLayoutCompat>(ViewIds.priceBreakdownContainer)
                        .addView(viewPriceBreakdownView)
                    // First pricing pass, made with no method. The visibility pass that follows
                    // hides rows whose values are zero.
                    updatePriceBreakdown(null, PaymentUtils.calculateTotal())
                    updatePriceBreakdownVisibility()
                    // The FPCARD account type's paNumbers become cardBins. When the cart has no
                    // such type, cardBins becomes null and isSupportedBin rejects every card.
                    val zaltevexCard = it.data?.accountTypeModels
                        ?.filter { accountType -> accountType?.acctTypeCode.equals("FPCARD") }
                        ?.firstOrNull()
                    cardBins = zaltevexCard?.paNumbers
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // In every observer here, a 403 status or the literal message "HTTP 403
                    // Forbidden" is treated as an expired session. Other errors show the server
                    // message.
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        ToastHelper.show(requireActivity(), it.message.toString())
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                    }
                }

                else -> {}
            }
        })

        // Every emission of message, whatever its text, navigates to the coupon validation
        // destination. When a coupon is applied, it is passed as JSON under
        // "couponValidationRequest".
        paymentViewModel.message.observe(viewLifecycleOwner, Observer<String> {
            val bundle = Bundle()
            if (appliedCoupon != null) {
                bundle.putString("couponValidationRequest", gson.toJson(appliedCoupon!!))
            }
            findNavController().navigate(ViewIds.couponValidationFragment, bundle)
        })

        // Addresses only drive the loading state and error toasts here; the returned data is not
        // read.
        paymentViewModel.addressesState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        ToastHelper.show(requireContext(), it.message.toString())
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                    }
                }

                else -> {}
            }
        })

        // A coupon success records the discount, shows the gift description and swaps the input
        // row for the applied row. appliedCoupon is copied from the view model even when the
        // response body is null, and then the breakdown is repriced with the current method.
        paymentViewModel.couponState.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val couponResponse = it.data
                    if (couponResponse != null) {
                        voucherApplied = true
                        discountAmount = couponResponse.discountAmount
                        viewAddVoucherView.findViewById<TextView>(ViewIds.tvAppliedVoucher).text =
                            couponResponse.giftDescription
                        viewAddVoucherView.findViewById<ConstraintLayout>(ViewIds.voucherAppliedContainer)
                            .visibility = View.VISIBLE
                        viewAddVoucherView.findViewById<ConstraintLayout>(ViewIds.voucherInputContainer)
                            .visibility = View.GONE
                    }
                    appliedCoupon = paymentViewModel.coupon
                    updatePriceBreakdown(selectedPaymentMethod, PaymentUtils.calculateTotal())
                    updatePriceBreakdownVisibility()
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                // Any error other than an expired session is reported as an invalid coupon code,
                // not with the server message.
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.invalid_coupon_code)
                        )
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                    }
                }

                else -> {}
            }
        })

        // Every emission of governoratesState, whatever its status, requests both saved cards and
        // addresses.
        paymentViewModel.governoratesState.observe(viewLifecycleOwner, Observer {
            paymentViewModel.fetchSavedCards()
            paymentViewModel.fetchAddresses()
        })

        paymentViewModel.paymentResultState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val order = it.data!!
                    // shippingFees is forced to 0.0 before serializing, so the logged JSON and the
                    // receipt JSON always show no shipping.
                    order.shippingFees = 0.0
                    val json = Gson().toJson(order)
                    PaymentLauncher.callback?.logEvent(getString(StringIds.payment_success), json)
                    // With isSkipReceipt the merchant gets the JSON through finishWithResult and
                    // the activity closes. Otherwise the receipt opens for a result, and
                    // onActivityResult closes the activity once it returns OK.
                    if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                        finishWithResult(getString(StringIds.payment_success), json)
                        return@Observer
                    }
                    paymentAdapter?.deselectAll()
                    startActivityForResult(
                        Intent(requireActivity(), ReceiptActivity::class.java)
                            .putExtra("data", json)
                            .putExtra("discountAmount", discountAmount),
                        ApiConfig.receiptRequestCode
                    )
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Failures use the same OrderResponse shape as orders, carrying only the
                    // status code and message. Success and failure JSON therefore share one type.
                    val response: BaseResponse = OrderResponse()
                    response.statusCode = it.statusCode
                    response.statusDescription = it.message
                    val json = Gson().toJson(response)
                    PaymentLauncher.callback?.logEvent(getString(StringIds.payment_failure), json)
                    // For ordinary errors the toast appears before the receipt or finish. A
                    // session error skips the receipt entirely and finishes with the localized
                    // expiry text.
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        ToastHelper.show(requireActivity(), it.message.toString())
                        if (!PaymentLauncher.launchModel!!.isSkipReceipt) {
                            paymentAdapter?.deselectAll()
                            startActivityForResult(
                                Intent(requireActivity(), ReceiptActivity::class.java)
                                    .putExtra("data", json)
                                    .putExtra("isSuccess", false),
                                ApiConfig.receiptRequestCode
                            )
                        } else {
                            finishWithFailure(json)
                        }
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                        finishWithFailure(requireContext().getText(StringIds.session_expired_error).toString())
                    }
                }

                else -> {}
            }
        })

        paymentViewModel.cardsState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    var cards = ArrayList<CardInfo>()
                    if (!it.data?.cards.isNullOrEmpty()) {
                        cards = it.data?.cards!!
                    }
                    // The sheet is shown even for an empty list, where cancelling it leads to the
                    // add-card sheet. The isAdded check stops a repeated emission from stacking a
                    // second sheet.
                    if (cardsDialog != null && cardsDialog!!.isAdded) return@Observer
                    showSavedCardsDialog(cards)
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        Toast.makeText(
                            requireContext(),
                            it.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                    }
                }

                else -> {}
            }
        })

        // Card transaction result. A non-null redirectUrl stops here and waits for
        // onActivityResult. Otherwise the response fields are copied into an OrderResponse with
        // shipping and taxes zeroed, so the callback and the receipt see the usual order JSON.
        paymentViewModel.primaryTransactionState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val response = it.data
                    // The card's issuer asks for its 3-D Secure page first; handleOnlinePaymentResult reads its answer.
                    val redirectUrl = response?.nextAction?.redirectUrl
                    if (redirectUrl != null) {
                        startActivityForResult(
                            MigsAuthenticationActivity.intent(requireActivity(), redirectUrl),
                            ApiConfig.threeDSecureRequestCode
                        )
                        return@Observer
                    }
                    if (response != null) {
                        response.id
                        val order = OrderResponse()
                        order.orderAmount = response.amount?.toString()
                        order.zaltevexFees = response.fees
                        order.paymentAmount = response.total?.toString()
                        order.referenceNumber = response.referenceNumber
                        order.shippingFees = 0.0
                        order.setOrderStatus(response.status)
                        order.paymentMethod = response.paymentMethod
                        order.taxes = 0.0
                        order.interestAmount = response.interestAmount
                        order.upFrontFees = response.upFrontFees
                        if (response.timestamp != null) {
                            order.paymentTime = response.timestamp!!.toString()
                        }
                        val json = Gson().toJson(order)
                        PaymentLauncher.callback?.logEvent(getString(StringIds.payment_success), json)
                        if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                            finishWithResult(getString(StringIds.payment_success), json)
                            return@Observer
                        }
                        paymentAdapter?.deselectAll()
                        // The plan is looked up from the adapter's selected id right before
                        // leaving. A -1 or unknown id yields null, which is still put into the
                        // bundle.
                        selectedInstallment =
                            installmentPlanFor(paymentAdapter?.installmentAdapter?.selectedId)
                        val bundle = Bundle()
                        bundle.putParcelable("selectedInstallment", selectedInstallment)
                        startActivityForResult(
                            Intent(requireActivity(), ReceiptActivity::class.java)
                                .putExtra("data", json)
                                .putExtra("discountAmount", discountAmount)
                                .putExtras(bundle),
                            ApiConfig.receiptRequestCode
                        )
                    }
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    val response: BaseResponse = OrderResponse()
                    response.statusCode = it.statusCode
                    response.statusDescription = it.message
                    val json = Gson().toJson(response)
                    PaymentLauncher.callback?.logEvent(getString(StringIds.payment_failure), json)
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                            finishWithFailure(json)
                        } else {
                            paymentAdapter?.deselectAll()
                            startActivityForResult(
                                Intent(requireActivity(), ReceiptActivity::class.java)
                                    .putExtra("data", json)
                                    .putExtra("isSuccess", false),
                                ApiConfig.receiptRequestCode
                            )
                        }
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                        finishWithFailure(requireContext().getText(StringIds.session_expired_error).toString())
                    }
                }

                else -> {}
            }
        })

        // Secondary transaction result. It is mapped like the primary result but without interest
        // or upfront fees, and walletQr is carried both inside the order JSON and as a separate
        // receipt extra.
        paymentViewModel.secondaryTransactionState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val response = it.data
                    if (response != null) {
                        val order = OrderResponse()
                        order.orderAmount = response.amount?.toString()
                        order.zaltevexFees = response.fees
                        order.paymentAmount = response.total?.toString()
                        order.referenceNumber = response.referenceNumber
                        order.shippingFees = 0.0
                        order.setOrderStatus(response.status)
                        order.paymentMethod = response.paymentMethod
                        order.taxes = 0.0
                        order.setWalletQr(response.walletQr)
                        val json = Gson().toJson(order)
                        PaymentLauncher.callback?.logEvent(getString(StringIds.payment_success), json)
                        if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                            finishWithResult(getString(StringIds.payment_success), json)
                            return@Observer
                        }
                        paymentAdapter?.deselectAll()
                        startActivityForResult(
                            Intent(requireActivity(), ReceiptActivity::class.java)
                                .putExtra("data", json)
                                .putExtra("discountAmount", discountAmount)
                                .putExtra("walletQr", response.walletQr),
                            ApiConfig.receiptRequestCode
                        )
                    }
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Unlike the other error branches, the JSON here is the response data itself.
                    // When that data is null, Gson writes the text "null".
                    val json = Gson().toJson(it.data)
                    PaymentLauncher.callback?.logEvent(getString(StringIds.payment_failure), json)
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                        if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                            finishWithFailure(json)
                        } else {
                            paymentAdapter?.deselectAll()
                            startActivityForResult(
                                Intent(requireActivity(), ReceiptActivity::class.java)
                                    .putExtra("data", json)
                                    .putExtra("isSuccess", false),
                                ApiConfig.receiptRequestCode
                            )
                        }
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                        finishWithFailure(requireContext().getText(StringIds.session_expired_error).toString())
                    }
                }

                else -> {}
            }
        })

        // The response data is required to be non-null. installmentPlans is cleared and refilled
        // in place, so when installmentOptions points at the same list it changes too.
        paymentViewModel.installmentPlansState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    installmentPlans.clear()
                    installmentPlans.addAll(it.data!!)
                    // When the list comes back empty, plan selection is skipped and the order is
                    // submitted at once.
                    if (!installmentPlans.isEmpty()) {
                        // Plans are filtered by the saved or entered card; without one the default plan is offered
                        var plans: ArrayList<InstallmentOption>? = null
                        // Both filtering branches require card-token mode. Outside that mode, even
                        // with a card, the option from buildFullPaymentOption is inserted at index
                        // 0 of installmentPlans itself, so it also becomes part of
                        // installmentOptions.
                        if (PaymentLauncher.launchModel!!.isPayWithCardToken
                            && paymentAdapter?.savedCard?.firstSixDigits != null
                        ) {
                            val number = paymentAdapter?.savedCard?.firstSixDigits
                            if (number != null) {
                                plans = paymentViewModel.filterInstallmentPlans(
                                    number, installmentPlans, selectedPaymentMethod
                                )
                            }
                        } else if (PaymentLauncher.launchModel!!.isPayWithCardToken
                            && paymentAdapter?.paymentForm?.cardNumber != null
                        ) {
                            val number = paymentAdapter?.paymentForm?.cardNumber
                            if (number != null) {
                                plans = paymentViewModel.filterInstallmentPlans(
                                    number, installmentPlans, selectedPaymentMethod
                                )
                            }
                        } else {
                            installmentPlans.add(0, paymentViewModel.buildFullPaymentOption())
                            plans = installmentPlans
                        }
                        // A non-empty plan list marks the card as matched and publishes the
                        // unfiltered installmentPlans as installmentOptions. An empty result
                        // leaves installmentOptions as set by the previous match.
                        if (plans != null && plans.size > 0) {
                            cardMatchFound = true
                            installmentOptions = installmentPlans
                        } else {
                            cardMatchFound = false
                        }
                        // Each success replaces the plan adapter, built with the current
                        // installment fee, discount and total. Its selectedId is what Pay, pricing
                        // and installmentPlanFor later read.
                        paymentAdapter!!.installmentAdapter =
                            InstallmentPlanAdapter(
                                requireContext(),
                                plans ?: ArrayList(),
                                null,
                                installmentFee,
                                discountAmount,
                                totalAmount,
                                object : PlanClickListener {
                                    override fun onPlanSelected(selectedInstallmentPlan: PaymentPlan) {
                                        // In this screen plan id -1 is the pay-in-full choice. It
                                        // clears upfrontFees and prices with the selected method,
                                        // and Pay later routes -1 to a plain card payment.
                                        if (selectedInstallmentPlan.paymentPlanId == -1) {
                                            upfrontFees = 0.0
                                            updatePriceBreakdown(
                                                selectedPaymentMethod,
                                                PaymentUtils.calculateTotal()
                                            )
                                        } else {
                                            // Upfront fees are a percentage of subtotal plus
                                            // installment fee minus discount. Example:
                                            // calculateTotal 1000, installmentFee 20, discount 50
                                            // and a plan upfrontFees of 2 give 970 * 2 / 100 =
                                            // 19.4. The breakdown is then priced against
                                            // installmentOption.
                                            val fees = selectedInstallmentPlan.upfrontFees ?: 0.0
                                            val totalResult =
                                                PaymentUtils.calculateTotal() + installmentFee - discountAmount
                                            upfrontFees = fees * totalResult / 100
                                            updatePriceBreakdown(
                                                installmentOption,
                                                PaymentUtils.calculateTotal()
                                            )
                                        }
                                    }
                                })
                        paymentAdapter!!.notifyDataSetChanged()
                    } else {
                        submitOrder()
                    }
                }

                LoadState.LOADING -> PaymentUtils.init(requireContext())
                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    if (it.statusCode != 403
                        && !it.message.equals("HTTP 403 Forbidden")
                    ) {
                        Toast.makeText(
                            requireContext(),
                            it.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        ToastHelper.show(
                            requireActivity(),
                            requireActivity().getString(StringIds.session_expired_error)
                        )
                    }
                }

                else -> {}
            }
        })
    }

    // Handles the result of the 3DS authentication page
    private fun handleOnlinePaymentResult(data: Intent?) {
        // Reads the 3-D Secure page's answer as a URI from the "3DS_AUTHENTICATION" extra and uses
        // only its query parameters. Success needs statusCode "200" and a non-empty
        // referenceNumber. The order is then rebuilt from the parameters, with interestAmount and
        // upFrontFees becoming null when they are absent or not numeric.
        val uri = Uri.parse(data?.getStringExtra("3DS_AUTHENTICATION"))
        uri.queryParameterNames
        if (uri.getQueryParameter("statusCode") != null
            && uri.getQueryParameter("statusCode").equals("200")
            && uri.getQueryParameter("referenceNumber") != null
            && uri.getQueryParameter("referenceNumber")!!.isNotEmpty()
        ) {
            val order = OrderResponse()
            order.orderAmount = uri.getQueryParameter("orderAmount")
            order.zaltevexFees = uri.getQueryParameter("zaltevexFees")!!.toDouble()
            order.paymentAmount = uri.getQueryParameter("paymentAmount")
            order.referenceNumber = uri.getQueryParameter("referenceNumber")
            order.paymentTime = uri.getQueryParameter("paymentTime")
            order.setOrderStatus(uri.getQueryParameter("orderStatus"))
            order.paymentMethod = uri.getQueryParameter("paymentMethod")
            order.interestAmount = uri.getQueryParameter("interestAmount")?.toDoubleOrNull()
            order.upFrontFees = uri.getQueryParameter("upFrontFees")?.toDoubleOrNull()
            order.shippingFees = 0.0
            order.taxes = 0.0
            val json = Gson().toJson(order)
            PaymentLauncher.callback?.logEvent(getString(StringIds.payment_success), json)
            if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                finishWithResult(getString(StringIds.payment_success), json)
                return
            }
            paymentAdapter?.deselectAll()
            selectedInstallment =
                installmentPlanFor(paymentAdapter?.installmentAdapter?.selectedId)
            val bundle = Bundle()
            bundle.putParcelable("selectedInstallment", selectedInstallment)
            startActivityForResult(
                Intent(requireActivity(), ReceiptActivity::class.java)
                    .putExtra("data", json)
                    .putExtra("discountAmount", discountAmount)
                    .putExtras(bundle),
                ApiConfig.receiptRequestCode
            )
            return
        }
        // Failure needs a statusCode other than "200" plus a non-empty statusDescription. It
        // reports through logResult rather than logEvent, and the description is toasted after the
        // receipt launch or finish. Any other combination, such as "200" without a reference
        // number, changes nothing on screen.
        if (uri.getQueryParameter("statusCode") != null
            && !uri.getQueryParameter("statusCode").equals("200")
            && !uri.getQueryParameter("statusDescription").isNullOrEmpty()
        ) {
            val response: BaseResponse = OrderResponse()
            val statusCode = uri.getQueryParameter("statusCode")
            response.statusCode = if (statusCode != null) statusCode.toInt() else null
            response.statusDescription = uri.getQueryParameter("statusDescription")
            val json = Gson().toJson(response)
            PaymentLauncher.callback?.logResult(json)
            if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                finishWithFailure(json)
            } else {
                paymentAdapter?.deselectAll()
                startActivityForResult(
                    Intent(requireActivity(), ReceiptActivity::class.java)
                        .putExtra("data", json)
                        .putExtra("isSuccess", false),
                    ApiConfig.receiptRequestCode
                )
            }
            ToastHelper.show(
                requireActivity(),
                uri.getQueryParameter("statusDescription")!!
            )
        }
    }

    /**
     * Returns the installmentPlan of the option in installmentOptions whose id equals optionId. A
     * -1 short-circuits to null, and an id with no matching option also gives null. Example: with
     * options 3 and 7, optionId 7 returns option 7's plan.
     */
    fun installmentPlanFor(optionId: Int?): PaymentPlan? {
        if (optionId != -1) {
            for (option in installmentOptions) {
                if (option.id == optionId) {
                    return option.installmentPlan
                }
            }
            return null
        }
        return null
    }

    // ══════════════════════════════════════════════════════
    // FEE CALCULATION & PRICE BREAKDOWN
    // ══════════════════════════════════════════════════════

    private fun updatePriceBreakdown(method: PaymentMethod?, subtotal: Double?) {
        val amount = String.format(
            Locale.ENGLISH,
            "%.2f",
            PaymentUtils.roundUpTwoDecimals(PaymentUtils.calculateTotal())
        )
        // The method fee for the given method, account types and card prefix is stored on the view
        // model as lastAmount. updatePriceBreakdownVisibility reads it to decide whether the fees
        // row shows.
        paymentViewModel.lastAmount =
            PaymentUtils.roundUpTwoDecimals(PaymentCalculator.getFee(method, cardOptions, cardBin))
        var installmentFeesAmount = 0.0
        // Interest applies only once the plan adapter has a selection. Example: amount "1000.00",
        // lastAmount 15, discount 50 and plan rate 10 give (1000 + 15 - 50) * 10 / 100 = 96.5. A
        // -1 or unmatched id gives rate 0.
        if (paymentAdapter?.installmentAdapter?.selectedId != null) {
            val plan = installmentPlanFor(
                paymentAdapter?.installmentAdapter?.selectedId
            )
            val rate = plan?.rate ?: 0.0
            installmentFeesAmount =
                (amount.toDouble() + paymentViewModel.lastAmount - discountAmount) * rate / 100
        }
        // The total is subtotal plus method fee minus discount plus interest plus upfront fees,
        // rounded up to two decimals. Continuing the example with upfrontFees 19.4: 1000 + 15 - 50
        // + 96.5 + 19.4 = 1080.9.
        totalAmount = PaymentUtils.roundUpTwoDecimals(
            PaymentUtils.calculateTotal() + paymentViewModel.lastAmount
                    - discountAmount + installmentFeesAmount + upfrontFees
        )
        val breakdownView = viewPriceBreakdownView
        if (breakdownView != null) {
            val upfrontRow = breakdownView.findViewById<LinearLayout>(ViewIds.upfrontFeesContainer)
            // The fee rows print the raw Double text and are not padded to two decimals. For
            // example, 19.4 shows as "19.4 EGP" while the subtotal shows "1000.00 EGP".
            if (upfrontFees > 0) {
                upfrontRow.visibility = View.VISIBLE
                breakdownView.findViewById<TextView>(ViewIds.tvUpfrontFeesValue)
                    .setText("$upfrontFees EGP")
            } else {
                upfrontRow.visibility = View.GONE
            }
            breakdownView.findViewById<TextView>(ViewIds.tvSubTotal)
                .setText("$amount EGP")
            breakdownView.findViewById<TextView>(ViewIds.tvDiscountValue)
                .setText("$discountAmount EGP")
            if (method != null) {
                PaymentCalculator.getFixedFee(method)
            }
            breakdownView.findViewById<TextView>(ViewIds.tvTaxValue)
                .setText("${paymentViewModel.lastAmount} EGP")
            breakdownView.findViewById<TextView>(ViewIds.tvTotal)
                .setText("$totalAmount EGP")
            breakdownView.findViewById<LinearLayout>(ViewIds.deliveryFeesContainer).visibility = View.GONE
            val installmentRow = breakdownView.findViewById<LinearLayout>(ViewIds.interestContainer)
            // The interest row shows for any non-zero interest, independent of hideZeroRows.
            if (installmentFeesAmount != 0.0) {
                installmentRow.visibility = View.VISIBLE
                breakdownView.findViewById<TextView>(ViewIds.tvItemInterestValue)
                    .setText("$installmentFeesAmount EGP")
            } else {
                installmentRow.visibility = View.GONE
            }
        }
    }

    /**
     * Called only by the launch modes that force one method type. An empty filtered list ends the
     * flow with a failure. Otherwise the first method is marked selected, and in CREDIT_CARD mode
     * the card flow starts at once, just as a tap would start it.
     */
    private fun selectDefaultMethod() {
        if (visibleMethods.size == 0) {
            finishWithFailure(
                getString(StringIds.pmnt_method_not_available)
            )
        } else {
            visibleMethods[0].selected = true
            if (PaymentLauncher.launchModel?.paymentMethods
                == PaymentLauncher.PaymentMethod.CREDIT_CARD
            ) {
                onCardSelected()
            }
        }
    }

    /**
     * Narrows the method list to the launch model's method type, drops cash accounts, appends the
     * merchant's own line items and pushes the result to the adapter. An empty list leaves
     * everything unchanged.
     */
    private fun loadPaymentMethods() {
        if (!paymentMethods.isEmpty()) {
            // visibleMethods becomes the same list object as paymentMethods, so every removeAll
            // below also edits paymentMethods.
            visibleMethods = paymentMethods
            val methodType = PaymentLauncher.launchModel?.paymentMethods
            if (methodType != null) when (methodType) {
                PaymentLauncher.PaymentMethod.ONLINE -> {
                    // ONLINE filters without preselecting anything. The other modes filter and
                    // then call selectDefaultMethod.
                    visibleMethods.removeAll(NotOnlineMethodFilter)
                }

                PaymentLauncher.PaymentMethod.ZALTEVEX_PAY -> {
                    visibleMethods.removeAll(NotPayAtZaltevexFilter)
                    selectDefaultMethod()
                }

                PaymentLauncher.PaymentMethod.CREDIT_CARD -> {
                    visibleMethods.removeAll(NotPayUsingCcFilter)
                    selectDefaultMethod()
                }

                PaymentLauncher.PaymentMethod.WALLET -> {
                    visibleMethods.removeAll(NotMwalletFilter)
                    selectDefaultMethod()
                }

                else -> {}
            }
            if (!sortDisabled) {
                visibleMethods.removeAll(CashAccountFilter)
            }
            // Merchant line items are appended after filtering, so the launch-mode filters never
            // remove them. Each one's name is also written to the error log.
            val externalMethods = PaymentLauncher.launchModel?.lineItems
            if (externalMethods != null) {
                for (method in externalMethods) {
                    Log.e("external", method.name.toString())
                    visibleMethods.add(method)
                }
            }
            paymentAdapter?.updateList(visibleMethods)
        }
    }

    /**
     * Clears the discount both here and in the shared view model, shows the input row again and
     * reprices. Total and row visibility then reflect no voucher.
     */
    private fun resetVoucher() {
        discountAmount = 0.0
        val breakdownView = viewPriceBreakdownView
        if (breakdownView != null) {
            breakdownView.findViewById<TextView>(ViewIds.tvDiscountValue)
                .setText("$discountAmount EGP")
        }
        voucherApplied = false
        appliedCoupon = null
        paymentViewModel.clearCoupon()
        viewAddVoucherView.findViewById<TextView>(ViewIds.tvAppliedVoucher).setText("")
        viewAddVoucherView.findViewById<ConstraintLayout>(ViewIds.voucherAppliedContainer).visibility = View.GONE
        viewAddVoucherView.findViewById<ConstraintLayout>(ViewIds.voucherInputContainer).visibility = View.VISIBLE
        updatePriceBreakdown(selectedPaymentMethod, PaymentUtils.calculateTotal())
        updatePriceBreakdownVisibility()
    }

    /**
     * Runs after each repricing. The delivery, item taxes and redeemed points rows are always
     * hidden. The discount and fees rows are hidden only while their values are zero or below,
     * because hideZeroRows stays true.
     */
    private fun updatePriceBreakdownVisibility() {
        val breakdownView = viewPriceBreakdownView
        if (breakdownView != null) {
            breakdownView.findViewById<LinearLayout>(ViewIds.deliveryFeesContainer).visibility = View.GONE
            if (discountAmount <= 0.0 && hideZeroRows) {
                breakdownView.findViewById<LinearLayout>(ViewIds.discountContainer).visibility = View.GONE
            } else {
                breakdownView.findViewById<LinearLayout>(ViewIds.discountContainer).visibility = View.VISIBLE
            }
            breakdownView.findViewById<LinearLayout>(ViewIds.itemTaxesContainer).visibility = View.GONE
            if (paymentViewModel.lastAmount <= 0.0 && hideZeroRows) {
                breakdownView.findViewById<LinearLayout>(ViewIds.zaltevexFeesContainer).visibility = View.GONE
            } else {
                breakdownView.findViewById<LinearLayout>(ViewIds.zaltevexFeesContainer).visibility = View.VISIBLE
            }
            breakdownView.findViewById<LinearLayout>(ViewIds.redeemedPointsContainer).visibility = View.GONE
        }
    }

    /**
     * A selected method enables the voucher input and uses the enabled label colour. A null method
     * first removes any applied voucher, then disables the input and shows the error text.
     */
    private fun updateVoucherInputState(selected: PaymentMethod?) {
        if (selected != null) {
            viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher).isEnabled = true
            viewAddVoucherView.findViewById<ImageView>(ViewIds.imageView).isEnabled = true
            viewAddVoucherView.findViewById<TextView>(ViewIds.tvVoucherError).visibility = View.GONE
            viewAddVoucherView.findViewById<TextView>(ViewIds.tvVoucherLabel).setTextColor(
                requireActivity().resources.getColor(
                    ResourceColors.text_enabled
                )
            )
        } else {
            resetVoucher()
            viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher).isEnabled = false
            viewAddVoucherView.findViewById<ImageView>(ViewIds.imageView).isEnabled = false
            viewAddVoucherView.findViewById<TextView>(ViewIds.tvVoucherError).visibility = View.VISIBLE
            viewAddVoucherView.findViewById<TextView>(ViewIds.tvVoucherLabel).setTextColor(
                requireActivity().resources.getColor(
                    ResourceColors.text_disabled
                )
            )
        }
    }

    /**
     * Pre-fills the input from the view model's couponCode. Because that model is activity-scoped,
     * a stored code reappears each time the cart reloads.
     */
    fun fillVoucherCode() {
        viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher).setText(paymentViewModel.couponCode)
    }

    // ══════════════════════════════════════════════════════
    // EVENT HANDLING
    // ══════════════════════════════════════════════════════

    private fun setupClickListeners() {
        // The back arrow goes through goBack to the activity's back dispatch, which ends in the
        // callback from setupBackPressed.
        paymentFragmentView.findViewById<BackImageView>(ViewIds.ivBack)
            .setOnClickListener { goBack() }
        // isProcessing on the shared view model guards against double taps. Every early-exit
        // branch resets it, while branches that hand work to the view model leave it true.
        paymentFragmentView.findViewById<TextView>(ViewIds.btnPay).setOnClickListener {
            if (!paymentViewModel.isProcessing) {
                paymentViewModel.isProcessing = true
                // The selected code comes from the merchant-info cache, not from paymentMethods.
                // If several cached methods are marked selected, the last one wins, and a selected
                // merchant line item overrides it.
                val cachedResponse = MerchantInfoViewModel.cachedResponse
                if (!cachedResponse?.paymentMethods.isNullOrEmpty()) {
                    val methods = MerchantInfoViewModel.cachedResponse?.paymentMethods!!
                    var selectedCode = ""
                    for (method in methods) {
                        if (method.selected) {
                            selectedCode = method.code.toString()
                        }
                    }
                    val externalMethods = PaymentLauncher.launchModel?.lineItems
                    var isExternalSelected = false
                    if (externalMethods != null) {
                        for (method in externalMethods) {
                            if (method.selected) {
                                selectedCode = method.code.toString()
                            }
                        }
                        for (method in externalMethods) {
                            if (method.code.equals(selectedCode)) {
                                isExternalSelected = true
                            }
                        }
                    }
                    // This branch is taken whenever some line item's code equals the chosen code,
                    // so a line item that shares a built-in code also lands here.
                    if (isExternalSelected) {
                        // External methods run their own payment off the main thread
                        if (selectedPaymentMethod?.onSelected != null) {
                            PaymentUtils.init(requireActivity())
                            // onSelected receives totalAmount as text. Its result is handled back
                            // on the UI thread, where isProcessing is released whatever the
                            // outcome. A success without successData, or a failure without
                            // errorMsg, only releases the button.
                            Executors.newSingleThreadExecutor().submit(Callable {
                                val result =
                                    selectedPaymentMethod?.onSelected?.invoke(totalAmount.toString())
                                requireActivity().runOnUiThread {
                                    PaymentUtils.reset()
                                    if (result != null && result.isSuccess) {
                                        val successData = result.successData
                                        if (successData != null) {
                                            val json = Gson().toJson(successData)
                                            PaymentLauncher.callback?.logEvent(
                                                getString(StringIds.payment_success),
                                                json
                                            )
                                            if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                                                finishWithResult(getString(StringIds.payment_success), json)
                                            } else {
                                                paymentAdapter?.deselectAll()
                                                startActivityForResult(
                                                    Intent(
                                                        requireActivity(),
                                                        ReceiptActivity::class.java,
                                                    )
                                                        .putExtra("data", json),
                                                    ApiConfig.receiptRequestCode
                                                )
                                            }
                                        }
                                    } else {
                                        val errorMsg = result?.errorMsg
                                        if (errorMsg != null) {
                                            val statusData: BaseResponse = OrderResponse()
                                            statusData.statusDescription = errorMsg
                                            val json = Gson().toJson(statusData)
                                            PaymentLauncher.callback
                                                ?.logEvent(getString(StringIds.payment_failure), json)
                                            if (PaymentLauncher.launchModel!!.isSkipReceipt) {
                                                finishWithFailure(json)
                                            } else {
                                                paymentAdapter?.deselectAll()
                                                startActivityForResult(
                                                    Intent(
                                                        requireActivity(),
                                                        ReceiptActivity::class.java,
                                                    )
                                                        .putExtra("data", json)
                                                        .putExtra("isSuccess", false),
                                                    ApiConfig.receiptRequestCode
                                                )
                                            }
                                        }
                                    }
                                    paymentViewModel.isProcessing = false
                                }
                                Unit
                            })
                        }
                        // a merchant's method without a handler starts nothing, so Pay stays usable
                        if (selectedPaymentMethod?.onSelected == null) paymentViewModel.isProcessing = false
                        return@setOnClickListener
                    }
                    // Codes that cannot proceed with the current card stop here with a toast and
                    // release the button.
                    if (selectedCode == "Installment" && !cardMatchFound) {
                        paymentViewModel.isProcessing = false
                        Toast.makeText(
                            requireContext(),
                            getString(StringIds.installment_not_supported),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                    if (selectedCode == "FPCARD" && !zaltevexCardMatch) {
                        paymentViewModel.isProcessing = false
                        Toast.makeText(
                            requireContext(),
                            getString(StringIds.zaltevex_card_not_supported),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                    // These three codes leave checkout for their own navigation destinations
                    // without submitting anything from this screen.
                    if (selectedCode == "VALU") {
                        paymentViewModel.isProcessing = false
                        Navigation.findNavController(paymentFragmentView).navigate(ViewIds.valuFragment)
                        return@setOnClickListener
                    }
                    if (selectedCode == "Forsa") {
                        paymentViewModel.isProcessing = false
                        Navigation.findNavController(paymentFragmentView).navigate(ViewIds.forsaFragment)
                        return@setOnClickListener
                    }
                    if (selectedCode == "SOUHOOLA") {
                        paymentViewModel.isProcessing = false
                        Navigation.findNavController(paymentFragmentView).navigate(ViewIds.souhoolaFragment)
                        return@setOnClickListener
                    }
                    // The card path in card-token mode applies only when a card number was typed.
                    // A saved card without a typed number falls through to submitOrder.
                    val launch = PaymentLauncher.launchModel
                    if (launch != null && launch.isPayWithCardToken
                        && (selectedCode == "PayUsingCC"
                                || selectedCode == "Installment"
                                || selectedCode == "FPCARD")
                    ) {
                        if (!paymentAdapter?.paymentForm?.cardNumber.isNullOrEmpty()) {
                            // With an installment match the user must pick a plan. A null
                            // selection asks for one, -1 pays the full amount by card, and any
                            // other id submits an installment payment with that plan id.
                            if (savedCardFlow && cardMatchFound) {
                                if (paymentAdapter?.installmentAdapter?.selectedId == null) {
                                    paymentViewModel.isProcessing = false
                                    Toast.makeText(
                                        requireContext(),
                                        getString(StringIds.select_installment_plan),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@setOnClickListener
                                }
                                if (paymentAdapter?.installmentAdapter?.selectedId != -1) {
                                    paymentViewModel.submitInstallmentCardPayment(
                                        paymentAdapter?.paymentForm!!,
                                        paymentAdapter?.installmentAdapter?.selectedId!!
                                    )
                                    return@setOnClickListener
                                }
                                paymentViewModel.submitCardPayment(paymentAdapter?.paymentForm!!)
                                return@setOnClickListener
                            }
                            // Without an installment match, the typed card must pass
                            // validateCardInput before submitCardPayment runs.
                            if (!validateCardInput()) {
                                paymentViewModel.isProcessing = false
                                return@setOnClickListener
                            }
                            paymentViewModel.submitCardPayment(paymentAdapter?.paymentForm!!)
                            return@setOnClickListener
                        }
                    }
                    // Every other method, including saved-card payments in token mode, goes
                    // through submitOrder.
                    submitOrder()
                } else {
                    // An empty merchant-info cache leaves no method to resolve, so Pay shows a
                    // generic error and releases the button.
                    ToastHelper.show(
                        requireActivity(),
                        requireActivity().getString(StringIds.STR_WRONG)
                    )
                    paymentViewModel.isProcessing = false
                }
            }
        }
    }

    /**
     * Registered against viewLifecycleOwner, so the callback goes away with the view. Back does
     * not pop navigation: it reports cancellation through logResult, resets the launcher and
     * closes the activity.
     */
    private fun setupBackPressed() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PaymentLauncher.callback?.logResult(getString(StringIds.payment_cancelled))
                paymentAdapter?.deselectAll()
                PaymentLauncher.reset()
                requireActivity().finish()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Success exit. It reports through logPaymentResult with the message and payload, clears
     * adapter selection and launcher state, then closes the activity.
     */
    fun finishWithResult(msg: String, data: Any?) {
        PaymentLauncher.callback?.logPaymentResult(msg, data)
        paymentAdapter?.deselectAll()
        PaymentLauncher.reset()
        requireActivity().finish()
    }

    /**
     * Builds the card-token URL with merchantCode (the merchant header) and customerProfileId as
     * query parameters. The signature is the Sha256Hasher hash of header, profile id and
     * placeholder concatenated in that order, so changing the order or content changes the
     * signature. The URL is opened through the view model.
     */
    fun requestCardToken() {
        val signatureSource = StringBuilder()
            .append(PaymentLauncher.launchModel?.launchMerchantModel?.header)
            .append(PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId)
            .append(PaymentLauncher.launchModel?.launchMerchantModel?.placeholder)
            .toString()
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId.toString()
        val merchantCode = PaymentLauncher.launchModel?.launchMerchantModel?.header.toString()
        val url = ApiConfig.apiPath + "cards/cardToken?merchantCode=" + merchantCode +
                "&customerProfileId=" + customerProfileId + "&signature=" + Sha256Hasher.hash(signatureSource)
        paymentViewModel.openUrl(url)
    }

    /**
     * Collects new card details in a non-cancelable sheet. A submitted card replaces any saved
     * card on the adapter. With savedCardFlow the transactions are recalculated and the list is
     * redrawn; otherwise the card is paid at once.
     */
    fun showAddCardDialog() {
        val sheet = CardDetailsSheet(object : CardDetailsSheet.CardDetailsCallbacks {
            override fun onCardSubmitted(card: CardDetails) {
                paymentAdapter?.savedCard = null
                paymentAdapter?.paymentForm = card
                if (savedCardFlow) {
                    paymentViewModel.calculateTransactions()
                    paymentAdapter?.notifyDataSetChanged()
                } else {
                    paymentViewModel.submitCardPayment(card)
                }
            }

            override fun onCardSubmittedWithSave(card: CardDetails) {
                paymentAdapter?.savedCard = null
                paymentAdapter?.paymentForm = card
                if (savedCardFlow) {
                    paymentViewModel.calculateTransactions()
                    paymentAdapter?.notifyDataSetChanged()
                } else {
                    paymentViewModel.submitCardPayment(card)
                }
                // The save variant also stores the card through CardValidationViewModel, joining
                // month and year with a slash, so "05" and "27" become "05/27".
                cardViewModel.submitCard(
                    card.cardNumber,
                    card.cardHolderName,
                    card.cardExpiryMonth + "/" + card.cardExpiryYear,
                    card.cvv,
                    card.cvv
                )
            }
        })
        sheet.isCancelable = false
        sheet.show(childFragmentManager, sheet.tag)
    }

    /**
     * Shows saved cards in a non-cancelable sheet, kept in cardsDialog so cardsState can tell it
     * is already open. Picking a card sets it on the adapter and, with savedCardFlow, recalculates
     * transactions. Cancelling opens the add-card sheet instead.
     */
    fun showSavedCardsDialog(cards: ArrayList<CardInfo>) {
        val listener = object : AlviBexSheet.CardSelectionListener {
            override fun onCardSelected(card: CardInfo?) {
                paymentAdapter!!.savedCard = card
                selectedCard = card
                paymentAdapter!!.notifyDataSetChanged()
                if (savedCardFlow) {
                    paymentViewModel.calculateTransactions()
                }
            }

            override fun onCancel() {
                showAddCardDialog()
            }
        }
        cardsDialog = AlviBexSheet(requireContext(), cards, listener, paymentAdapter?.savedCard)
        cardsDialog!!.isCancelable = false
        cardsDialog!!.show(childFragmentManager, cardsDialog!!.tag)
    }

    /**
     * When the launch model carries a scheduled time, it is formatted and shown in the
     * scheduled-order fragment under "scheduledTime". The pattern gives weekday, day, month name,
     * year and a 12-hour hh:mm without an AM/PM marker, in the device's default locale.
     */
    fun showScheduledTime() {
        if (PaymentLauncher.launchModel!!.scheduledTime != null) {
            val bundle = Bundle()
            val sdf = SimpleDateFormat("EEE dd MMM yyyy hh:mm")
            val scheduledDate = sdf.format(PaymentLauncher.launchModel!!.scheduledTime)
            bundle.putString("scheduledTime", scheduledDate)
            showFragment(ScheduledOrderFragment.newInstance(), bundle, ViewIds.scheduledOrderFragment)
        }
    }

    // ══════════════════════════════════════════════════════
    // PAYMENT METHOD SELECTION
    // ══════════════════════════════════════════════════════

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        // Records the method and reprices. A saved card is dropped for any code other than the
        // three card codes, and upfront fees survive only for FPCARD. updatePriceBreakdown must
        // run before updatePriceBreakdownVisibility, which reads the lastAmount it stores.
        selectedPaymentMethod = paymentMethod
        if (!paymentMethod.code.equals("PayUsingCC")
            && !paymentMethod.code.equals("Installment")
            && !paymentMethod.code.equals("FPCARD")
        ) {
            paymentAdapter?.savedCard = null
        }
        if (!paymentMethod.code.equals("FPCARD")) {
            upfrontFees = 0.0
        }
        updatePriceBreakdown(paymentMethod, PaymentUtils.calculateTotal())
        updateVoucherInputState(paymentMethod)
        updatePriceBreakdownVisibility()
        paymentViewModel.toggleLoading()
    }

    /**
     * Called by the adapter with a typed card number. It filters the stored options, pushes them
     * together with the current fee, discount and total into the existing plan adapter, sets
     * cardMatchFound from the result and reprices. An empty result makes Pay refuse the
     * "Installment" code.
     */
    override fun getInstallmentPlans(
        cardNumber: String
    ): ArrayList<InstallmentOption> {
        val filtered = paymentViewModel.filterInstallmentPlans(
            cardNumber, installmentOptions, selectedPaymentMethod
        )
        paymentAdapter?.installmentAdapter?.data = filtered
        paymentAdapter?.installmentAdapter?.installmentFee = installmentFee
        paymentAdapter?.installmentAdapter?.discount = discountAmount
        paymentAdapter?.installmentAdapter?.amount = totalAmount
        paymentAdapter?.installmentAdapter?.notifyDataSetChanged()
        cardMatchFound = filtered.size > 0
        updatePriceBreakdown(selectedPaymentMethod, PaymentUtils.calculateTotal())
        return filtered
    }

    /**
     * Runs local checks in order, stopping at the first failure with its own toast. A card form
     * must exist, and the number must have at least 16 characters. The holder name must be
     * non-empty. Month and year must each have at least two characters, and a two-character month
     * must be digits no greater than 12. The CVV needs at least three characters. Example: month
     * "13" or "1a" fails the expiry check.
     */
    fun validateCardInput(): Boolean {
        val card: CardDetails? = if (paymentAdapter != null) paymentAdapter!!.paymentForm else null
        if (card == null) {
            ToastHelper.show(
                requireActivity(),
                requireActivity().getString(StringIds.please_select_card_first)
            )
            return false
        }
        if (card.cardNumber == null || card.cardNumber!!.length < 16) {
            ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.error_valid_card))
            return false
        }
        if (card.cardHolderName.isNullOrEmpty()) {
            ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.error_valid_card_name))
            return false
        }
        val validExpiry = card.cardExpiryMonth != null
                && card.cardExpiryMonth!!.length >= 2
                && card.cardExpiryYear!!.length >= 2
                && !(card.cardExpiryMonth!!.length == 2 && (card.cardExpiryMonth!!.any { !it.isDigit() } || card.cardExpiryMonth!!.toInt() > 12))
        if (!validExpiry) {
            ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.error_valid_expiry_date))
            return false
        }
        if (card.cvv == null || card.cvv!!.length < 3) {
            ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.error_valid_card_pin))
            return false
        }
        return true
    }

    /**
     * Card method tapped. With no default note, card-token mode and a profile id, the token page
     * opens and nothing else runs. With a default note in token mode, saved cards are fetched and
     * the sheet appears from the cardsState observer. Otherwise transactions are recalculated only
     * in savedCardFlow, and the list is redrawn.
     */
    override fun onCardSelected() {
        val defaultNote = PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote
        if (defaultNote.isNullOrEmpty()) {
            if (PaymentLauncher.launchModel?.isPayWithCardToken == true) {
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId
                if (customerProfileId != null && customerProfileId.isNotEmpty()) {
                    requestCardToken()
                    return
                }
            }
        } else if (PaymentLauncher.launchModel?.isPayWithCardToken == true) {
            paymentViewModel.fetchSavedCards()
            return
        }
        if (savedCardFlow) {
            paymentViewModel.calculateTransactions()
        }
        paymentAdapter!!.notifyDataSetChanged()
    }

    /**
     * Uses the same routing as onCardSelected, except that the fallback recalculates transactions
     * regardless of savedCardFlow.
     */
    override fun onInstallmentSelected() {
        val defaultNote = PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote
        if (defaultNote.isNullOrEmpty()) {
            if (PaymentLauncher.launchModel?.isPayWithCardToken == true) {
                val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId
                if (customerProfileId != null && customerProfileId.isNotEmpty()) {
                    requestCardToken()
                    return
                }
            }
        } else if (PaymentLauncher.launchModel?.isPayWithCardToken == true) {
            paymentViewModel.fetchSavedCards()
            return
        }
        paymentViewModel.calculateTransactions()
        paymentAdapter!!.notifyDataSetChanged()
    }

    /**
     * Hands every collected input to the view model in one call. That covers the saved card,
     * whether to use installments (savedCardFlow plus a card match), the plan id, the adapter's
     * mobile-number and other selections, the typed card form, the activity and the applied
     * coupon. The remaining arguments are passed as null.
     */
    fun submitOrder() {
        paymentViewModel.startPayment(
            paymentAdapter?.savedCard,
            savedCardFlow && cardMatchFound,
            paymentAdapter?.installmentAdapter?.selectedId,
            paymentAdapter?.mobileNumberSelected,
            paymentAdapter?.valuSelected,
            paymentAdapter?.mobileNumber,
            paymentAdapter?.paymentForm,
            requireActivity(),
            null,
            null,
            null,
            null,
            null,
            null,
            appliedCoupon,
            null
        )
    }

    /**
     * Returns true as soon as cardNumber starts with one of cardBins, and records the outcome in
     * the FPCARD match flag that Pay reads. Example: with cardBins ["5078"], "5078123412341234"
     * matches and "4111111111111111" does not. A null cardBins never matches.
     */
    override fun isSupportedBin(cardNumber: String): Boolean {
        val bins = cardBins
        if (bins != null) {
            for (item in bins) {
                val bin = item ?: ""
                if (cardNumber.startsWith(bin)) {
                    zaltevexCardMatch = true
                    return true
                }
            }
        }
        zaltevexCardMatch = false
        return false
    }

    /**
     * Goes through the activity's back dispatch, which runs the callback registered in
     * setupBackPressed while that callback is enabled.
     */
    fun goBack() {
        requireActivity().onBackPressed()
    }

    // ══════════════════════════════════════════════════════
    // VOUCHER / DISCOUNT
    // ══════════════════════════════════════════════════════

    fun setupVoucherListeners() {
        // The apply icon shows an error for a blank field. Otherwise the trimmed code goes to
        // applyCouponPayment, but only while no voucher is applied, and the outcome arrives
        // through couponState.
        viewAddVoucherView.findViewById<ImageView>(ViewIds.imageView).setOnClickListener {
            if (viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher) != null) {
                val text = viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher).text
                if (text.isNullOrBlank()) {
                    ToastHelper.show(
                        requireActivity(),
                        getString(StringIds.error_empty_coupon_code)
                    )
                    return@setOnClickListener
                }
            }
            if (!voucherApplied) {
                val et = viewAddVoucherView.findViewById<EditText>(ViewIds.etVoucher)
                paymentViewModel.applyCouponPayment(et.text.toString().trim())
            }
        }
        viewAddVoucherView.findViewById<ImageView>(ViewIds.ivRemoveVoucher).setOnClickListener {
            resetVoucher()
        }
    }

    /**
     * Failure exit. The message or JSON goes to logResult, adapter selection and launcher state
     * are cleared, and the activity closes.
     */
    fun finishWithFailure(msg: String) {
        PaymentLauncher.callback?.logResult(msg)
        paymentAdapter?.deselectAll()
        PaymentLauncher.reset()
        requireActivity().finish()
    }
}
