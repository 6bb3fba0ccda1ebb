/*
 * Maps every PaymentLauncher.PaymentScreen value to its title resource id from TitleIds, for
 * callers that need a screen title.
 */
package app.payment.util

import app.payment.PaymentLauncher.PaymentScreen
import app.payment.TitleIds

class LaunchModeMapper {
    companion object {
        fun getTitleResId(launchMode: PaymentScreen): Int {
            // This when is used as an expression with no else branch. Adding a PaymentScreen value
            // therefore stops compilation here until the new value is mapped.
            return when (launchMode) {
                PaymentScreen.LOGIN -> TitleIds.login
                PaymentScreen.MANAGE_ADDRESS -> TitleIds.manageaddress
                PaymentScreen.SELECT_ADDRESS -> TitleIds.selectaddress
                PaymentScreen.MANAGE_CARDS -> TitleIds.managecards
                PaymentScreen.CART_DETAIL -> TitleIds.cartdetail
                PaymentScreen.CHOOSE_DELIVERY_LOCATION -> TitleIds.choosedeliverylocation
                PaymentScreen.ADDRESS_SHIPPING -> TitleIds.addressshipping
                PaymentScreen.LOYALTY_POINTS -> TitleIds.loyaltypoints
                PaymentScreen.CREATE_VOUCHER -> TitleIds.createvoucher
                PaymentScreen.CHOSEN_ADDRESS -> TitleIds.chosenaddress
                PaymentScreen.LOGIN_FOR_ANONYMOUS -> TitleIds.loginforanonymous
                PaymentScreen.CARD_TOKENIZATION -> TitleIds.cardtokenization
                // These three screens share the same payment title.
                PaymentScreen.PAYMENT, PaymentScreen.ANONYMOUS, PaymentScreen.AVL -> TitleIds.payment
            }
        }
    }
}
