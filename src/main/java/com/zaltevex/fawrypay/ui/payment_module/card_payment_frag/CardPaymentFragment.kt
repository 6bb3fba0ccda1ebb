/*
 * Collects card details for a payment and passes them, together with the order context from the
 * fragment arguments, to CardPaymentViewModel when the confirm button is pressed. Three view model
 * streams drive the screen. A successful payment either opens the 3-D Secure activity or goes
 * straight to the receipt screen. The 3-D Secure answer returns through onActivityResult as a URI,
 * is rebuilt into an OrderResponse and is also shown on the receipt screen. Once the receipt
 * screen closes, the host activity finishes. The arguments must be parsed in onViewCreated before
 * the listeners are set, because the confirm click sends those fields unchanged.
 */
package com.zaltevex.fawrypay.ui.payment_module.card_payment_frag

import android.app.Activity
import android.content.Intent
import com.zaltevex.fawrypay.ui.activities.MigsAuthenticationActivity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import app.payment.ViewIds
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.PaymentLauncher
import app.payment.util.ApiConfig
import app.payment.util.ExpiryDateWatcher
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper
import app.payment.util.observeChanges
import app.payment2.CardPaymentViewModel
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.model.OrderResponse
import app.model.PurchaseRequest
import app.model.WalletAccount
import app.merchant.BillViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.HashMap

class CardPaymentFragment : Fragment() {
    private val viewModel: CardPaymentViewModel by viewModels()
    /**
     * Each order-context field stays null when its argument key is absent, and submitCardPayment
     * receives the null as is.
     */
    private var shippingAddress: DeliveryAddress? = null
    private var loyaltyPoints: Double? = null
    private var loyaltyPointsMonetary: Double? = null
    private var walletAccount: WalletAccount? = null
    private var deliveryType : DeliveryData?=null
    private var couponValidationRequest: PurchaseRequest? = null

    /**
     * These are bound in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnConfirmPayment: TextView
    lateinit var cardPaymentBinding: View
    lateinit var tvSave: TextView
    lateinit var switchSave: SwitchCompat
    lateinit var firstSeparator: View
    lateinit var ivAgree: ImageView
    lateinit var tvAgree: TextView

    /**
     * The map is created on first use. The lambda's non-local return gives null without storing
     * anything when there is no view or no match, so a later call tries the lookup again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) {
            val allocatedView = view?.findViewById<View>(id)
            allocatedView ?: return null
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun getWalletAccount() = walletAccount

    fun getShippingAddress() = shippingAddress

    fun getDeliveryType() = deliveryType

    fun getLoyaltyPoints() = loyaltyPoints

    fun getLoyaltyPointsMonetary() = loyaltyPointsMonetary

    fun getCouponValidationRequest() = couponValidationRequest


    /**
     * This holds views from the current hierarchy only, and onDestroyView empties it so that a
     * recreated view never gets views from an old layout.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The confirm label is set here, and the save-card switch, its label, the separator and the
     * agreement controls are hidden, so this screen only takes card entry.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cardPaymentBinding = inflater.inflate(LayoutIds.add_card_details, container, false)
        btnConfirmPayment = cardPaymentBinding.findViewById(ViewIds.btnConfirmPayment)
        tvSave = cardPaymentBinding.findViewById(ViewIds.tvSave)
        switchSave = cardPaymentBinding.findViewById(ViewIds.switchSave)
        firstSeparator = cardPaymentBinding.findViewById(ViewIds.first_separator)
        ivAgree = cardPaymentBinding.findViewById(ViewIds.ivAgree)
        tvAgree = cardPaymentBinding.findViewById(ViewIds.tvAgree)

        btnConfirmPayment.text=getString(StringIds.confirm_payment)
        tvSave.visibility = View.GONE
        switchSave.visibility = View.GONE
        firstSeparator.visibility = View.GONE
        ivAgree.visibility = View.GONE
        tvAgree.visibility = View.GONE


        return cardPaymentBinding

    }

    /**
     * Only RESULT_OK is handled, so a cancelled receipt or 3-D Secure screen leaves this fragment
     * open. The activity finishes at the end only when a branch falls through rather than
     * returning.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ApiConfig.receiptRequestCode -> {
                    // the receipt screen was closed, so the activity finishes below
                }
                ApiConfig.threeDSecureRequestCode -> {
                    // result of the 3DS authentication, passed back as a URL with query parameters
                    val uri = Uri.parse(data?.getStringExtra("3DS_AUTHENTICATION"))
                    // Success needs statusCode exactly "200" and a non-empty referenceNumber. For
                    // example, statusCode=200&referenceNumber=123 opens the receipt, while
                    // statusCode=200 without a reference goes to the else branch and returns
                    // without finishing.
                    if (uri.getQueryParameter("statusCode") != null && uri.getQueryParameter(
                            "statusCode"
                        ) == "200" && uri.getQueryParameter("referenceNumber") != null && uri.getQueryParameter("referenceNumber")!!.isNotEmpty()
                    ) {
                        // The query values are copied one by one, and paymentTime is stored as
                        // expirationTime. The JSON goes under the same "data" extra as in the
                        // direct success path, so the receipt screen gets one format from both
                        // paths.
                        val checkoutResult = OrderResponse()
                        checkoutResult.orderAmount = uri.getQueryParameter("orderAmount")
                        checkoutResult.zaltevexFees = uri.getQueryParameter("zaltevexFees")!!.toDouble()
                        checkoutResult.paymentAmount = uri.getQueryParameter("paymentAmount")
                        checkoutResult.referenceNumber = uri.getQueryParameter("referenceNumber")
                        checkoutResult.expirationTime = uri.getQueryParameter("paymentTime")
                        val result = Gson().toJson(checkoutResult)
                        startActivityForResult(
                            Intent(requireActivity(), ReceiptActivity::class.java).putExtra(
                                "data",
                                result
                            ), ApiConfig.receiptRequestCode
                        )
                        // Returning here keeps the activity alive. It finishes later, when the
                        // receipt request code comes back.
                        return
                    } else {
                        // A failure is reported only when statusCode is present and not "200" and
                        // a description exists. For example,
                        // statusCode=500&statusDescription=Declined shows "Declined", logs it and
                        // then finishes the activity. A URI with no statusCode returns and leaves
                        // the screen as it is.
                        if (uri.getQueryParameter("statusCode") != null && uri.getQueryParameter("statusCode") != "200"
                        ) {
                            if (!uri.getQueryParameter("statusDescription").isNullOrEmpty()) {
                                ToastHelper.show(requireActivity(), uri.getQueryParameter("statusDescription") ?: "")
                                PaymentLauncher.instance.callback?.log(uri.getQueryParameter("statusDescription")!!)
                            } else return
                        } else return
                    }
                }
                else -> return
            }
            // This runs after the receipt screen closes or after a 3-D Secure failure has been
            // shown and logged.
            requireActivity().finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to the fragment's own destruction rather than the view's, so the view model state
        // survives a view being rebuilt.
        viewModel.clearState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Numbers come from getDouble, and the object arguments below are JSON strings decoded
        // with Gson. A present key with a null string decodes to null.
        if (arguments != null && requireArguments().containsKey("loyaltyPointsMonetary")) {
            loyaltyPointsMonetary = requireArguments().getDouble("loyaltyPointsMonetary")
        }

        if (arguments != null && requireArguments().containsKey("loyaltyPoints")) {
            loyaltyPoints = requireArguments().getDouble("loyaltyPoints")
        }

        if (arguments != null && requireArguments().containsKey("couponValidationRequest")) {
            couponValidationRequest = GsonBuilder().create().fromJson(
                requireArguments().getString("couponValidationRequest"),
                PurchaseRequest::class.java
            )
        }
        if (arguments != null && requireArguments().containsKey("shippingAddress")) {
            shippingAddress = GsonBuilder().create().fromJson(
                requireArguments().getString("shippingAddress"),
                DeliveryAddress::class.java
            )
        }

        if (arguments != null && requireArguments().containsKey("walletAccount")) {
            walletAccount = GsonBuilder().create().fromJson(
                requireArguments().getString("walletAccount"),
                WalletAccount::class.java
            )
        }
        if (arguments != null && requireArguments().containsKey("deliveryTypeJson")) {
            deliveryType = GsonBuilder().create().fromJson(
                requireArguments().getString("deliveryTypeJson"),
                DeliveryData::class.java
            )
        }

        // Observers are attached before the listeners so that the first submit's LOADING state is
        // not missed.
        observeViewModel()
        setupCardInput()
        registerBackCallback()
        setupListeners()
    }

    /**
     * This goes through the activity's back dispatcher, so the callback from registerBackCallback
     * handles it and navigates instead of popping the stack.
     */
    fun goBack() {
        requireActivity().onBackPressed()
    }

    private fun setupListeners() {
        // The cast throws if ivBack is missing or is not a BackImageView.
        val backImageView = findCachedView(ViewIds.ivBack) as BackImageView
        backImageView.setOnClickListener {
            goBack()
        }
        // The field text is read at click time and passed unvalidated. The !! throws if one of the
        // four inputs is absent from the layout.
        btnConfirmPayment.setOnClickListener {
            viewModel.submitCardPayment(
                (findCachedView(ViewIds.etCardNumber) as EditText?)!!.text?.toString(),
                (findCachedView(ViewIds.etExpiryDate) as EditText?)!!.text?.toString(),
                (findCachedView(ViewIds.etCvv) as EditText?)!!.text?.toString(),
                (findCachedView(ViewIds.etConfirmCvv) as EditText?)!!.text?.toString(),
                shippingAddress,
                deliveryType,
                loyaltyPoints,
                loyaltyPointsMonetary,
                walletAccount,
                couponValidationRequest
            )
        }
    }

    /**
     * The three streams share one pattern: LOADING calls PaymentUtils.init, SUCCESS and ERROR call
     * PaymentUtils.reset, and a 403 shows the session-expired message instead of the raw error.
     */
    private fun observeViewModel() {
        viewModel.paymentResult.observeChanges(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // Only a nextAction with a redirectUrl sends the user to 3-D Secure first.
                    // Without one, the result goes straight to the receipt.
                    result.data?.let { checkoutResult ->
                        val action = checkoutResult.nextAction
                        // The card's issuer asks for its 3-D Secure page first; onActivityResult reads its answer.
                        if (action?.redirectUrl != null) {
                            startActivityForResult(
                                MigsAuthenticationActivity.intent(requireActivity(), action.redirectUrl),
                                ApiConfig.threeDSecureRequestCode
                            )
                            // This leaves the let block so the receipt is not also started.
                            // onActivityResult opens it after authentication.
                            return@let
                        }
                        val json = Gson().toJson(checkoutResult)
                        startActivityForResult(
                            Intent(requireActivity(), ReceiptActivity::class.java).putExtra("data", json),
                            ApiConfig.receiptRequestCode
                        )
                    }

                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.ERROR -> {
                    // A 403 is recognised either by its status code or by the exact message "HTTP
                    // 403 Forbidden", so either source shows the session-expired text.
                    if (result.statusCode == 403 || result.message == "HTTP 403 Forbidden"
                    )
                        ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.session_expired_error))
                    else
                        ToastHelper.show(requireContext(), result.message.toString())

                    PaymentUtils.reset()
                    // Only this stream forwards errors to the launcher callback log; the other two
                    // only show a toast.
                    PaymentLauncher.instance.callback?.log(result.message.toString())

                }

                else -> {}
            }
        }
        viewModel.checkoutStatus.observeChanges(viewLifecycleOwner) { status ->
            when (status.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    val queryParams = HashMap<String , String>()
                    BillViewModel.onCheckoutSuccess()
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                LoadState.ERROR -> {

                    // This uses the same 403 test as the payment stream, with no logging.
                    if (status.statusCode == 403 || status.message == "HTTP 403 Forbidden"
                    ) {
                        ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.session_expired_error))

                    } else {
                        ToastHelper.show(requireContext(), status.message.toString())
                    }
                    PaymentUtils.reset()

                }

                else -> {}
            }
        }
        viewModel.checkoutResult.observeChanges(viewLifecycleOwner) { result ->
            when (result.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    // On success this only shows the status description in a toast; no screen is
                    // opened.
                    ToastHelper.show(requireContext(), "payment response : ${result.data?.statusDescription}")
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())

                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // Here reset runs before the message is chosen, unlike the other two streams,
                    // where it runs after the toast.
                    if (result.statusCode == 403 || result.message == "HTTP 403 Forbidden"
                    ) {
                        ToastHelper.show(requireActivity(), requireActivity().getString(StringIds.session_expired_error))

                    } else {
                        ToastHelper.show(requireContext(), result.message.toString())

                    }
                }

                else -> {}
            }

        }
    }

    /**
     * The watcher is given the same expiry field it listens to, with null as its second argument.
     */
    private fun setupCardInput() {
        (findCachedView(ViewIds.etExpiryDate) as EditText).addTextChangedListener(
            ExpiryDateWatcher(
                findCachedView(ViewIds.etExpiryDate) as EditText?,
                null
            )
        )
    }

    /**
     * The callback is registered against viewLifecycleOwner, so it is removed with the view. It is
     * always enabled, so every back press navigates to backDestination rather than popping the
     * fragment.
     */
    private fun registerBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Navigation.findNavController(cardPaymentBinding).navigate(ViewIds.backDestination)
                }
            }
        )
    }
}
