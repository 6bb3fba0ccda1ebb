package payment.card

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.model.CardDetails
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ExpiryDateWatcher
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that collects card number, holder name, expiry and CVV, checks them, and passes a
 * CardDetails to the given callbacks.
 */
class CardDetailsSheet(val callbacks: CardDetailsCallbacks) : BottomSheetDialogFragment() {

    /**
     * The constructor the system calls when it makes the sheet again after a rotation or a process
     * restore. The screen's callbacks are gone then, so that sheet closes at once.
     */
    constructor() : this(object : CardDetailsCallbacks {
        override fun onCardSubmitted(cardDetails: CardDetails) {}
        override fun onCardSubmittedWithSave(cardDetails: CardDetails) {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is non-null only when the fragment is being recreated, so a first-time show
        // is never dismissed here.
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Assigned in onCreateView, so it is only safe to read after that call, as onActivityCreated
     * does.
     */
    lateinit var cardDetailsView: View

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets layout-stable and hide-navigation flags on the inflated root, then turns off
        // fitsSystemWindows on the view three parents up, which the cast assumes exists.
        cardDetailsView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        (view?.parent?.parent?.parent as View).fitsSystemWindows = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        cardDetailsView = inflater.inflate(LayoutIds.card_details, container, false)
        return cardDetailsView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners need the inflated views, so they are bound only once the view exists.
        bindListeners()
    }

    interface CardDetailsCallbacks {
        fun onCardSubmitted(cardDetails: CardDetails)
        fun onCardSubmittedWithSave(cardDetails: CardDetails)
    }


    /**
     * Wires close, card-number formatting, expiry formatting and submit, all looked up by id on
     * the current view.
     */
    private fun bindListeners() {

        requireView().findViewById<TextView>(ViewIds.tvClose).setOnClickListener {
            this.dismiss()
        }


        val etCardNumber: EditText = requireView().findViewById(ViewIds.etCardNumber)
        etCardNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Example: typing "12345" strips spaces and yields "1234 5". setText fires this
            // watcher again, and the equality check ends that second pass with no further change.
            override fun afterTextChanged(s: Editable?) {
                // Regroups the digits into blocks of four separated by spaces
                val nums: String = s.toString().replace(" ", "")
                val formatted: String = nums.chunked(4).joinToString(" ")
                if (formatted != s.toString()) {
                    etCardNumber.setText(formatted)
                    // Rewriting the text would otherwise leave the cursor at an arbitrary place,
                    // so it is moved to the end.
                    etCardNumber.setSelection(etCardNumber.text.toString().length)
                }
            }

        })

        val etExpiryDate: EditText = requireView().findViewById(ViewIds.etExpiryDate)
        etExpiryDate.addTextChangedListener(ExpiryDateWatcher(etExpiryDate, null))

        requireView().findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener {
            // Nothing is built or sent unless every field passes validateInputs.
            if (validateInputs()) {
                // The card number is sent without spaces. An expiry of "12/27" splits into ["12",
                // "27"], giving month "12" and year "27".
                val cardFields = CardDetails(
                    cardNumber = removeWhitespaces(requireView().findViewById<EditText>(ViewIds.etCardNumber).text.toString()),
                    cardHolderName = requireView().findViewById<EditText>(ViewIds.etCardHolderName).text.toString(),
                    cardExpiryYear = splitExpiryDate(requireView().findViewById<EditText>(ViewIds.etExpiryDate).text.toString())[1],
                    cardExpiryMonth = splitExpiryDate(requireView().findViewById<EditText>(ViewIds.etExpiryDate).text.toString())[0],
                    cvv = requireView().findViewById<EditText>(ViewIds.etCvv).text.toString()
                )

                // Exactly one callback runs per valid submit, then the sheet is dismissed.
                if (requireView().findViewById<CheckBox>(ViewIds.cbSaveCard).isChecked) {
                    callbacks.onCardSubmittedWithSave(cardFields)
                } else {
                    callbacks.onCardSubmitted(cardFields)
                }
                dismiss()
            }
        }

    }

    /**
     * Removes only the space character, e.g. "1234 5678" becomes "12345678".
     */
    fun removeWhitespaces(str: String): String {
        return str.replace(" ", "")
    }

    /**
     * Splits on "/", so "12/27" gives ["12", "27"]. Any exception shows the invalid-expiry toast
     * and returns an empty list.
     */
    fun splitExpiryDate(dateString: String): List<String> {
        var result: List<String> = listOf()
        try {
            result = dateString.split("/")
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(StringIds.invalid_expiry_date), Toast.LENGTH_SHORT).show()
        }
        return result
    }

    /**
     * Checks run in a fixed order: number, then name, then expiry, then CVV. Only the first
     * failing check's message is shown, as a long toast.
     */
    fun validateInputs(): Boolean {
        var error: String? = null
        val cvv: String = requireView().findViewById<EditText>(ViewIds.etCvv).text.toString()
        val number: String =
            removeWhitespaces(requireView().findViewById<EditText>(ViewIds.etCardNumber).text.toString())
        val cardHolderName: String = requireView().findViewById<EditText>(ViewIds.etCardHolderName)?.text.toString()
        val expiry: String = requireView().findViewById<EditText>(ViewIds.etExpiryDate).text.toString()
        when {
            // The number must be exactly 16 digits once spaces are removed. Otherwise only the
            // card-number error is reported, even if other fields are empty.
            number.length == 16 -> {
                // The holder name is accepted at 4 to 14 characters inclusive. "Ann" fails, while
                // "Anna" passes.
                if (cardHolderName.length < 4 || cardHolderName.length >= 15) {
                    error = requireActivity().getString(StringIds.invalidCardHolderName)
                } else if (expiry == "null" || expiry.isBlank() || !(expiry.length == 5)) {
                    error = requireActivity().getString(StringIds.invalid_expiry_date)
                } else if (cvv == "null" || cvv.isBlank()) {
                    error = requireActivity().getString(StringIds.invalid_cvv)
                }
            }
            else -> {
                error = requireActivity().getString(StringIds.invalid_card_number)
            }
        }
        return if (error != null) {
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            false
        } else {
            true
        }
    }
}
