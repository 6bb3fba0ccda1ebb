/*
 * Collects anonymous card details on one screen and returns them to the caller as JSON. The layout
 * binding receives this activity, the expiry field gets an ExpiryDateWatcher, and the submit
 * button runs submitCard. submitCard checks the fields in order and either finishes with RESULT_OK
 * and a "card_data" extra or shows the first error as a toast.
 */
package com.zaltevex.fawrypay.ui.activities.add_anonymous_card_activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import bindings.AddAnonymousCardBinding as AddCardDetailsBinding
import com.google.gson.Gson
import app.model.CardDetails
import app.payment.LayoutIds
import app.payment.StringIds
import app.payment.util.ExpiryDateWatcher

internal class AddAnonymousCardActivity : AppCompatActivity() {

    lateinit var addCardDetailsBinding: AddCardDetailsBinding
    /**
     * These start empty, and submitCard checks whatever they hold when submit is pressed.
     */
    var cardNumber: String = ""
    var cardHolderName :String? = ""
    var expiryDate = ""
    var cvv = ""
    var cvvConfirmation = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addCardDetailsBinding = DataBindingUtil.setContentView(
            this, LayoutIds.activity_add_anonymous_card
        )

        addCardDetailsBinding.setActivity(this)
        setupCardNumberWatcher()
        setupClickListeners()
    }


    private fun setupCardNumberWatcher() {
        addCardDetailsBinding.expiryDateInput.addTextChangedListener(
            ExpiryDateWatcher(addCardDetailsBinding.expiryDateInput, null)
        )
    }

    private fun setupClickListeners() {
        addCardDetailsBinding.submitButton.setOnClickListener { submitCard(this) }

        addCardDetailsBinding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    fun submitCard(context: Context) {
        var expiryMonth = ""
        var expiryYear = ""

        // Expects MM/YY, so "07/27" splits into month "07" and year "27". Input without a slash
        // throws on index 1 and the catch leaves the year empty, so the expiry check below fails.
        try {
            val expiryDateArr =
                expiryDate.split("/")
            expiryMonth = expiryDateArr[0]
            expiryYear = expiryDateArr[1]
        } catch (e: Exception) {
        }

        // Checks run in order and only the first failure is reported. The month is checked for
        // digits and for a value of at most 12 only when it has exactly two characters.
        val errorText: String = when {
            cardNumber == null || cardNumber!!.length < 16 ->
                resources.getString(StringIds.invalid_card_number)

            expiryDate == null
                    || expiryMonth.length < 2
                    || expiryYear.length < 2
                    || (expiryMonth.length == 2 && (expiryMonth.any { !it.isDigit() } || expiryMonth.toInt() > 12)) ->
                resources.getString(StringIds.invalid_expiry_date)

            cvv == null || cvv.length < 3 ->
                resources.getString(StringIds.invalid_cvv)

            cvvConfirmation == null || cvvConfirmation.length < 3 ->
                resources.getString(StringIds.invalid_cvv)

            // Both CVV fields already have at least three characters here, and they must also
            // match exactly.
            cvvConfirmation != cvv ->
                resources.getString(StringIds.cvv_mismatch)

            else -> {
                // All data valid, create card details object
                val cardDetails = CardDetails(
                    cardNumber,
                    cardHolderName.orEmpty(),
                    expiryYear,
                    expiryMonth,
                    cvv
                )
                val gson = Gson()
                // CardDetails takes the year before the month, and the whole object goes back as
                // one JSON string under "card_data".
                val cardDetailsJson = gson.toJson(cardDetails)
                val resultIntent = Intent()
                resultIntent.putExtra("card_data", cardDetailsJson)
                setResult(RESULT_OK, resultIntent)
                // The return skips the toast below, which runs only when a check failed.
                this.finish()
                return
            }
        }

        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show()

    }

}
