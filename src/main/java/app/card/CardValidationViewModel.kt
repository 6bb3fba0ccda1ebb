/*
 * Checks card entry fields in a fixed order and either posts a localized error with code 111 or
 * builds a request map from the fields and the PaymentLauncher launch model and hands it to the
 * card repository. Validation errors go to the same live data the repository fills, so
 * cardLiveData carries both.
 */
package app.card

import androidx.lifecycle.ViewModel
import app.di.SdkInitializer
import app.di.ServiceLocator
import app.payment.PaymentLauncher
import app.payment.R
import app.payment.util.Resource

internal class CardValidationViewModel : ViewModel() {

    private val cardRepository = ServiceLocator.provideCardRepository()
    val cardLiveData = cardRepository.cardDetailLiveData
    private val application = SdkInitializer.application

    private fun postError(code: Int, message: String) {
        cardRepository.cardDetailLiveData.postValue(Resource.error(code, message, null))
    }

    fun submitCard(
        cardNo: String?,
        cardHolderName: String? = "card",
        expiryMonthYear: String?,
        cvv: String?,
        confirmCvv: String?,
        concernsTC: Boolean = false
    ) {
        var month = ""
        var year = ""
        try {
            // For "05/27" this gives month "05" and year "27". For "0527", month becomes "0527"
            // and parts[1] throws, so year stays empty and the expiry check fails. A null expiry
            // throws at !! and leaves both empty.
            val parts = expiryMonthYear!!.split("/")
            month = parts[0]
            year = parts[1]
        } catch (e: Exception) {
            // a malformed expiry keeps the empty month and year
        }

        // Branches are tried top to bottom and the first match decides the message, so a short
        // card number is reported even when other fields are also wrong.
        val msg = when {
            cardNo == null || cardNo.length < 16 -> {
                application.getString(R.string.error_valid_card)
            }

            cardHolderName.isNullOrEmpty() -> {
                application.getString(R.string.error_valid_card_name)
            }

            // month.toInt() runs only after the digit check passes, so "1a/25" fails without
            // throwing, and "13/25" fails because 13 exceeds 12.
            expiryMonthYear == null || month.length < 2 || year.length < 2 || (month.length == 2 && (month.any { !it.isDigit() } || month.toInt() > 12)) -> {
                application.getString(R.string.error_valid_expiry_date)
            }

            // Card numbers with this prefix skip both CVV checks, while all others need cvv and
            // confirmCvv of at least three characters each.
            !cardNo.startsWith("981800") && (cvv == null || cvv.length < 3 || confirmCvv == null || confirmCvv.length < 3) -> {
                application.getString(R.string.error_valid_card_pin)
            }

            !cardNo.startsWith("981800") && confirmCvv != cvv -> {
                application.getString(R.string.cvv_mismatch)
            }

            else -> {
                val paymentLauncher = PaymentLauncher

                val launchMerchantModel = paymentLauncher.launchModel?.launchMerchantModel
                val launchCustomerModel = paymentLauncher.launchModel?.launchCustomerModel
                val screen = paymentLauncher.screen

              // toString() on a missing launch model field yields the text "null". The last three
              // entries are set only on the CARD_TOKENIZATION screen and are null otherwise.
              val map: HashMap<String, Any?> = hashMapOf(
                    "merchantCode" to launchMerchantModel?.header.toString(),
                    "customerProfileId" to launchCustomerModel?.customerProfileId.toString(),
                    "customerMobile" to launchCustomerModel?.customerMobile.toString(),
                    "customerEmail" to launchCustomerModel?.customerEmail.toString(),
                    "cardNumber" to cardNo,
                    "cardHolderName" to cardHolderName.toString(),
                    "expiryYear" to year,
                    "expiryMonth" to month,
                    "cvv" to cvv,
                  "cardAlias" to  if (screen==PaymentLauncher.PaymentScreen.CARD_TOKENIZATION) launchCustomerModel?.customerName.toString() else null,
                  "returnUrl" to  if (screen==PaymentLauncher.PaymentScreen.CARD_TOKENIZATION) "https://www.google.com" else null ,
                "isDefault" to  if (screen==PaymentLauncher.PaymentScreen.CARD_TOKENIZATION) concernsTC else null,
                )
                // Returning here skips postError, so code 111 is posted only for validation
                // failures.
                return cardRepository.addCardDetail(map)
            }
        }

        postError(111, msg)
    }
}
