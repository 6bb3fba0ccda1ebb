/*
 * Collects card number, holder name, expiry and CVV for a new card, checks them, and hands them to
 * CardValidationViewModel.submitCard, then reacts to the result published on cardLiveData.
 * onViewCreated reads navigation arguments into the entry flags, then adds the input watchers, the
 * result observer and the click listeners, in that order. The entry flags, together with
 * PaymentLauncher.instance.screen, decide where a successful save or a back press leads, or
 * whether the host activity finishes and the launcher callback is told. A result asking for 3-D
 * Secure opens MigsAuthenticationActivity, and a RESULT_OK reply from it, read in
 * onActivityResult, is reported through the same callback before the activity finishes.
 */
package com.zaltevex.fawrypay.ui.manage_cards_module.add_card_frag

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import app.card.CardValidationViewModel
import app.model.BaseResponse
import app.model.CardInfo
import app.model.CardResponse
import payment.DrawableIds
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ApiConfig
import com.zaltevex.fawrypay.ui.activities.MigsAuthenticationActivity
import app.payment.util.ExpiryDateWatcher
import app.payment.util.LoadState
import app.payment.util.PaymentUtils
import com.zaltevex.fawrypay.ui.custom_views.BackImageView
import com.google.gson.Gson

class AddCardDetailsFragment : Fragment() {
    /**
     * Scoped to the fragment by viewModels(), so the state it holds, including cardLiveData, lives
     * as long as the fragment rather than only as long as its view.
     */
    private val viewModel: CardValidationViewModel by viewModels()
    /**
     * Holds the inflated root View, not a generated binding class; it is assigned in onCreateView
     * and used for findViewById and Navigation.findNavController, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var addCardDetailsBinding: View
    private var cardDetailRequested: Boolean = false
    /**
     * Set only from the is_from_payment_beanos argument; when true, the terms check is skipped,
     * the save and agreement controls are hidden, success goes to cardAddedDestination and back
     * goes to paymentDestination.
     */
    var isFromPaymentBeanos: Boolean = false
        private set
    /**
     * Set only from the is_from_bs_choose_card argument; on success it is passed forward in a
     * bundle, and both success and back choose between the payment and choose-card destinations by
     * the launcher's screen.
     */
    var isFromBsChooseCard: Boolean = false
        private set
    /**
     * Flipped by the ivAgree click listener; while it is false and the entry is not from payment
     * beanos, the confirm button only shows the agreeTermsRequired toast.
     */
    var agreeToAllTerms: Boolean = false
    /**
     * Kept as the inverse of the save switch (checked gives false) and passed as the last argument
     * of submitCard; it starts false and changes only when the switch is toggled.
     */
    var addCardDetailsState: Boolean = false
    /**
     * Digits of the card number field with spaces removed, refreshed by the second text watcher on
     * each edit; validateInputs and submitCard read this value rather than the field text.
     */
    var cardNumber: String? = null


    /**
     * Wires the confirm button, the card number watchers, the save switch, the agreement toggle
     * and the CVV info touch; it calls requireView(), so it must run after the view exists, as it
     * does from onViewCreated.
     */
    private fun setupListeners() {
        val addCardBtn = addCardDetailsBinding.findViewById<TextView>(ViewIds.btnConfirmPayment)
        addCardBtn.setOnClickListener {
            // Branches are tried in order, so validateInputs runs, and shows its own toast, only
            // once the terms check has passed.
            when {
                !agreeToAllTerms && !isFromPaymentBeanos -> {
                    Toast.makeText(
                        requireContext(),
                        requireActivity().getText(StringIds.agreeTermsRequired),
                        Toast.LENGTH_SHORT
                    ).show()

                }

                validateInputs() -> {
                    // Disabled to block a second submit while the request runs; the SUCCESS and
                    // ERROR branches of the observer enable it again.
                    addCardBtn.isEnabled = false
                    val cardHolderName =
                        requireView().findViewById<EditText>(ViewIds.etCardHolderName).text.toString()
                    val expiration =
                        requireView().findViewById<EditText>(ViewIds.etExpiryDate)!!.text?.toString()
                    val cvv = requireView().findViewById<EditText>(ViewIds.etCvv)!!.text?.toString()
                    val confirmCvv = requireView().findViewById<EditText>(ViewIds.etConfirmCvv)!!.text?.toString()

                    // Nothing is returned here; the outcome arrives later through cardLiveData in
                    // observeResults.
                    viewModel.submitCard(
                        cardNumber, cardHolderName, expiration, cvv, confirmCvv, addCardDetailsState
                    )
                }
            }
        }
        val cardNumberEt = requireView().findViewById<EditText>(ViewIds.etCardNumber)!!
        // Regroups the digits into blocks of four for display, e.g. "12345678" becomes "1234
        // 5678".
        cardNumberEt.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val s = editable.toString()
                val formatted = s.replace(" ", "").chunked(4).joinToString(" ");

                // setText fires this watcher again; on that pass the text is already grouped,
                // formatted equals s and the recursion stops. The cursor is then moved to the end
                // so typing continues after the last digit.
                if (formatted != s) {
                    requireView().findViewById<EditText>(ViewIds.etCardNumber)!!.setText(formatted);
                    requireView().findViewById<EditText>(ViewIds.etCardNumber)!!
                        .setSelection(requireView().findViewById<EditText>(ViewIds.etCardNumber)!!.text.toString().length);
                }
            }
        })
        // Reads the field rather than s, so even after a reformat it sees the current grouped
        // text, and stores it without spaces, e.g. "1234 5678 9012 3456" gives the 16 characters
        // validateInputs needs.
        requireView().findViewById<EditText>(ViewIds.etCardNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = requireView().findViewById<EditText>(ViewIds.etCardNumber).text.toString()
                cardNumber = text.removeWhitespaces()
                // Once six digits exist, only the 981800 prefix changes visibility; any other
                // six-digit prefix leaves the CVV fields as they were, and they are shown again
                // only when the number drops below six digits.
                if (cardNumber != null) {
                    if (cardNumber!!.length >= 6) {
                        // Cards whose first six digits are 981800 take no CVV
                        if (cardNumber!!.subSequence(0, 6).toString().toLongOrNull() == 981800L) {
                            requireView().findViewById<TextView>(ViewIds.cvvLabel).visibility =
                                View.GONE
                            requireView().findViewById<EditText>(ViewIds.etCvv).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(ViewIds.confirmCvvLabel).visibility =
                                View.GONE
                            requireView().findViewById<EditText>(ViewIds.etConfirmCvv).visibility =
                                View.GONE
                        }
                    } else {
                        requireView().findViewById<TextView>(ViewIds.cvvLabel).visibility =
                            View.VISIBLE
                        requireView().findViewById<EditText>(ViewIds.etCvv).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(ViewIds.confirmCvvLabel).visibility =
                            View.VISIBLE
                        requireView().findViewById<EditText>(ViewIds.etConfirmCvv).visibility =
                            View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // --- Switch Listener ---
        requireView().findViewById<SwitchCompat>(ViewIds.switchSave)
            .setOnCheckedChangeListener { _, isChecked ->
                addCardDetailsState = !isChecked
            }

        // --- Agreement Checkbox Listener ---
        val agreeButton = requireView().findViewById<ImageView>(ViewIds.ivAgree)
        // Acts as a checkbox: each tap flips agreeToAllTerms and swaps the background between the
        // ic_check and back_arrow drawables.
        agreeButton.setOnClickListener {
            if (agreeToAllTerms) {
                agreeButton.setBackgroundResource(DrawableIds.back_arrow)
                agreeToAllTerms = false
            } else {
                agreeButton.setBackgroundResource(DrawableIds.ic_check)
                agreeToAllTerms = true
            }
        }

        // --- CVV Icon Click Listener ---
        requireView().findViewById<EditText>(ViewIds.etCvv).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // The touch counts as a tap on the end icon when its x position lies within the
                // icon's width of the field's right edge.
                val editText = requireView().findViewById<EditText>(ViewIds.etCvv)
                // compoundDrawables is ordered left, top, right, bottom, so index 2 is the
                // right-hand icon.
                val drawableEnd = editText.compoundDrawables[2]
                if (event.rawX >= editText.right - drawableEnd.bounds.width()) {
                    Toast.makeText(
                        requireContext(),
                        getString(StringIds.cvvInfo),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Returning false leaves the event unconsumed, so the EditText still takes focus and
            // input after the toast.
            false
        }
    }


    /**
     * Observes cardLiveData with viewLifecycleOwner, so the observer is dropped when the view is
     * destroyed, and registers back handling that picks a destination from the entry flags.
     */
    private fun observeResults() {
        // --- LiveData Observer ---
        viewModel.cardLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.LOADING -> {
                    // This is paired with PaymentUtils.reset() in both the SUCCESS and
                    // ERROR branches.
                    PaymentUtils.init(requireContext())
                }

                LoadState.SUCCESS -> {
                    val btn = requireView().findViewById<TextView>(ViewIds.btnConfirmPayment)
                    btn.isEnabled = true
                    PaymentUtils.reset()
                    // A card that asks for 3-D Secure opens its page first; the page's result
                    // comes back in onActivityResult.
                    val nextAction = resource.data?.nextAction
                    // return@observe skips the routing below; the flow resumes only in
                    // onActivityResult, matched by the request code from ApiConfig.
                    if (nextAction?.redirectUrl != null) {
                        startActivityForResult(
                            MigsAuthenticationActivity.intent(requireContext(), nextAction.redirectUrl),
                            ApiConfig.threeDSecureRequestCode
                        )
                        return@observe
                    }
                    when {
                        // The first matching branch wins, so if both entry flags are true the
                        // payment beanos route is taken.
                        isFromPaymentBeanos -> {
                            Toast.makeText(
                                requireContext(),
                                resource.data?.statusDescription,
                                Toast.LENGTH_SHORT
                            ).show()
                            Navigation.findNavController(addCardDetailsBinding).navigate(ViewIds.cardAddedDestination)

                        }

                        isFromBsChooseCard -> {
                            val bundle = Bundle()
                            // The flag travels with the navigation so the destination can tell the
                            // entry came through this route.
                            bundle.putBoolean("is_from_bs_choose_card", isFromBsChooseCard)
                            val navController = Navigation.findNavController(addCardDetailsBinding)
                            val destinationId =
                                if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.PAYMENT) {
                                    ViewIds.paymentDestination
                                } else {
                                    ViewIds.chooseCardDestination
                                }
                            navController.navigate(destinationId, bundle)
                        }

                        else -> {
                            // In card tokenization, the response goes back to the caller as Gson
                            // JSON through callback.onSuccess, the launcher is reset and the host
                            // activity closes instead of navigating.
                            if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.CARD_TOKENIZATION) {
                                Toast.makeText(
                                    requireContext(),
                                    resource.data?.statusDescription,
                                    Toast.LENGTH_SHORT
                                ).show()
                                val msgJson = Gson().toJson(resource.data)
                                PaymentLauncher.instance.callback?.onSuccess("success", msgJson)
                                PaymentLauncher.instance.reset()
                                requireActivity().finish()
                            } else {
                                Navigation.findNavController(addCardDetailsBinding).navigate(ViewIds.manageCardsDestination)
                            }
                        }
                    }
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    val btn = requireView().findViewById<TextView>(ViewIds.btnConfirmPayment)
                    btn.isEnabled = true
                    // A 403 is recognised either by statusCode or by that exact message text, and
                    // either one alone shows forbidden_message instead of the raw message.
                    if (resource.statusCode == 403 || resource.message.equals("HTTP 403 Forbidden")) {
                        PaymentUtils.showToast(
                            requireContext(),
                            requireContext().getText(StringIds.forbidden_message).toString()
                        )
                        return@observe
                    }
                    Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show()
                }

                else -> {}
            }
        }

        // --- Back Press Handling ---
        val callback = object : OnBackPressedCallback(true) {
            // Mirrors the success routing, except that payment beanos returns to
            // paymentDestination and tokenization reports "cancelled" through onFailure before
            // finishing.
            override fun handleOnBackPressed() {
                val destinationId = when {
                    isFromPaymentBeanos -> ViewIds.paymentDestination
                    isFromBsChooseCard -> {
                        if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.PAYMENT) {
                            ViewIds.paymentDestination
                        } else {
                            ViewIds.chooseCardDestination
                        }
                    }

                    else -> {
                        if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.CARD_TOKENIZATION) {
                            PaymentLauncher.instance.callback?.onFailure("cancelled")
                            PaymentLauncher.instance.reset()
                            requireActivity().finish()
                            // Returns before navigate, since the activity is finishing and no
                            // destination applies.
                            return
                        }
                        ViewIds.manageCardsDestination
                    }
                }


                Navigation.findNavController(addCardDetailsBinding).navigate(destinationId)
            }
        }

// Register the callback to handle back press
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

// Custom Back button handler
        requireView().findViewById<BackImageView>(ViewIds.ivBack).setOnClickListener {
            // Goes through the activity's back dispatcher, so the callback above handles it while
            // this view is alive.
            requireActivity().onBackPressed()
        }


    }

    /**
     * Attaches ExpiryDateWatcher to the expiry field and a further card number listener through
     * PaymentUtils.afterTextChanged; onViewCreated calls it before the other card number watchers
     * are added.
     */
    private fun setupCvvVisibility() {
        val expiryDateEt = requireView().findViewById<EditText>(ViewIds.etExpiryDate)
        expiryDateEt.addTextChangedListener(ExpiryDateWatcher(expiryDateEt, null))
        // A six-character prefix that is not all digits fails the first condition and falls to the
        // else branch, showing the CVV fields just as a number shorter than six does.
        with(PaymentUtils) { requireView().findViewById<EditText>(ViewIds.etCardNumber).afterTextChanged { cardNumber ->
            if (cardNumber.length >= 6 && cardNumber.substring(0, 6)
                    .toLongOrNull() != null
            ) {
                // Cards whose first six digits are 981800 take no CVV
                if (cardNumber.substring(
                        0,
                        6
                    ).toLong() == 981800L
                ) {
                    requireView().findViewById<TextView>(ViewIds.cvvLabel).visibility =
                        View.GONE
                    requireView().findViewById<EditText>(ViewIds.etCvv).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.confirmCvvLabel).visibility =
                        View.GONE
                    requireView().findViewById<EditText>(ViewIds.etConfirmCvv).visibility =
                        View.GONE
                }
            } else {
                requireView().findViewById<TextView>(ViewIds.cvvLabel).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(ViewIds.etCvv).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.confirmCvvLabel).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(ViewIds.etConfirmCvv).visibility =
                    View.VISIBLE
            }
        } }
    }

    /**
     * Member extension visible only inside this fragment; it strips space characters only, not
     * tabs or other whitespace.
     */
    fun String.removeWhitespaces(): String {
        return this.replace(" ", ""); //return the text with no whitespaces
    }


    /**
     * Acts only on a RESULT_OK reply for the 3-D Secure request code; any other result leaves the
     * fragment as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == ApiConfig.threeDSecureRequestCode) {
            // The reply's 3DS_AUTHENTICATION extra is parsed as a URI whose query parameters carry
            // the outcome.
            val uri = Uri.parse(data?.getStringExtra("3DS_AUTHENTICATION"))
            val launcher = PaymentLauncher.instance

            // Success needs statusCode exactly "200" and a token; anything else, including a
            // missing statusCode, goes to the failure branch.
            if (uri.getQueryParameter("statusCode") != null && uri.getQueryParameter("statusCode")
                    .equals("200") && uri.getQueryParameter("token") != null
            ) {

                val token = uri.getQueryParameter("token")
                val tokenCreationDate = uri.getQueryParameter("creationDate")
                val status = uri.getQueryParameter("statusCode")
                val statusDescription = uri.getQueryParameter("statusDescription")
                val lastDigits = uri.getQueryParameter("lastFourDigits")

                val card = CardResponse()

                val cardInfo = CardInfo()
                cardInfo.token = token
                cardInfo.lastFourDigits = lastDigits
                if (tokenCreationDate != null) {
                    // toLong here and toInt below throw NumberFormatException if the parameter is
                    // not a whole number.
                    cardInfo.setCreationDate(tokenCreationDate.toLong())
                }

                card.setCard(cardInfo)
                if (status != null) {
                    card.statusCode = status.toInt()
                }
                card.statusDescription = statusDescription
                // The assembled CardResponse, holding the card with its token and last four
                // digits, is passed to the caller as the success message.
                val msgJson = Gson().toJson(card)
                launcher.callback?.onSuccess("success", msgJson)
            } else {

                val status = uri.getQueryParameter("statusCode")
                val statusDescription = uri.getQueryParameter("statusDescription")
                val response = CardResponse()
                if (status != null) {
                    response.statusCode = status.toInt()
                }
                response.statusDescription = statusDescription
                // Gson's toJson(Object) serialises by the object's runtime class, so the cast
                // still yields a CardResponse's fields.
                val msgJson = Gson().toJson(response as BaseResponse)
                launcher.callback?.onFailure(msgJson)

            }
            // Both branches end by resetting the launcher and finishing the activity, so the form
            // is not shown again after a 3-D Secure reply.
            launcher.reset()
            requireActivity().finish()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflated root is kept so onViewCreated can find views on it and pass it to
        // Navigation.findNavController.
        addCardDetailsBinding = inflater.inflate(LayoutIds.add_card_details, container, false)!!
        return addCardDetailsBinding
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Reads the entry flags before the setup calls, because the listeners and the back routing
     * read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null && requireArguments().containsKey("get_Card_detail")) {
            cardDetailRequested = true;
        }

        if (arguments != null && requireArguments().containsKey("is_from_payment_beanos")) {
            isFromPaymentBeanos = requireArguments().getBoolean("is_from_payment_beanos")
        }

        // For payment beanos entry, the save switch, agreement controls and separator are hidden
        // and the title and button text change, matching the terms check that the click handler
        // skips.
        if (isFromPaymentBeanos) {
            addCardDetailsBinding.findViewById<TextView>(ViewIds.screen_title).text =
                requireActivity().getString(StringIds.addCardTitle)
            addCardDetailsBinding.findViewById<TextView>(ViewIds.tvSave).visibility = View.GONE
            addCardDetailsBinding.findViewById<SwitchCompat>(ViewIds.switchSave).visibility = View.GONE
            addCardDetailsBinding.findViewById<View>(ViewIds.first_separator).visibility = View.GONE
            addCardDetailsBinding.findViewById<ImageView>(ViewIds.ivAgree).visibility = View.GONE
            addCardDetailsBinding.findViewById<TextView>(ViewIds.tvAgree).visibility = View.GONE
            addCardDetailsBinding.findViewById<TextView>(ViewIds.btnConfirmPayment).text =
                requireActivity().getText(StringIds.confirmButtonText)
        }
        if (arguments != null && requireArguments().containsKey("is_from_bs_choose_card")) {
            isFromBsChooseCard = requireArguments().getBoolean("is_from_bs_choose_card")
        }
        setupCvvVisibility()
        observeResults()
        setupListeners()
    }


    /**
     * Checks fields in a fixed order and stops at the first failure with one long toast, e.g. a
     * 15-digit number fails first even when every other field is empty.
     */
    private fun validateInputs(): Boolean {
        val cardNumber = cardNumber
        val cardHolderName = requireView().findViewById<EditText>(ViewIds.etCardHolderName).text.toString()
        val expiration = requireView().findViewById<EditText>(ViewIds.etExpiryDate).text.toString()
        val cvv = requireView().findViewById<EditText>(ViewIds.etCvv).text.toString()
        val confirmCvv = requireView().findViewById<EditText>(ViewIds.etConfirmCvv).text.toString()

        when {
            // Counts the stored number without spaces, so exactly 16 digits pass; 15 or 19 are
            // rejected.
            cardNumber == null || cardNumber.length != 16 -> {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(StringIds.invalid_card_number),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            cardHolderName.isEmpty() -> {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(StringIds.emptyCardHolderName),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            // Only the length is checked, e.g. "12/27" has five characters and passes; the month
            // and year values are not compared here.
            expiration == "null" || expiration.isBlank() || expiration.length != 5 -> {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(StringIds.invalid_expiry_date),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            // Cards whose first six digits are 981800 take no CVV, so neither check applies.
            !cardNumber.startsWith("981800") && !(cvv != "null" && cvv.isNotBlank()) -> {
                // Reached when the number lacks the 981800 prefix and the CVV is blank or the
                // literal text "null".
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(StringIds.invalid_cvv),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            // Confirm must be non-blank and equal to cvv, e.g. cvv "123" with confirm "124" gives
            // cvv_mismatch; numbers starting with 981800 skip this check.
            !cardNumber.startsWith("981800") && !(confirmCvv != "null" && confirmCvv
                .isNotBlank() && confirmCvv == cvv) -> {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(StringIds.cvv_mismatch),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }

            else -> return true
        }
    }
}
