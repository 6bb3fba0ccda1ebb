package app.payment.util

import app.payment.PaymentLauncher.PaymentScreen
import app.payment.TitleIds

class LaunchModeMapper {
    companion object {
        /**
         * The when has no else, so adding a PaymentScreen value fails to compile until it is
         * mapped here.
         */
        fun getTitleResId(launchMode: PaymentScreen): Int {
            return when (launchMode) {
                PaymentScreen.LOGIN -> TitleIds.login
                PaymentScreen.MANAGE_ADDRESS -> TitleIds.manageAddress
                PaymentScreen.SELECT_ADDRESS -> TitleIds.selectAddress
                PaymentScreen.MANAGE_CARDS -> TitleIds.manageCards
                PaymentScreen.CART_DETAIL -> TitleIds.cartDetail
                PaymentScreen.CHOOSE_DELIVERY_LOCATION -> TitleIds.chooseDeliveryLocation
                PaymentScreen.ADDRESS_SHIPPING -> TitleIds.addressShipping
                PaymentScreen.LOYALTY_POINTS -> TitleIds.loyaltyPoints
                PaymentScreen.CREATE_VOUCHER -> TitleIds.createVoucher
                PaymentScreen.CHOSEN_ADDRESS -> TitleIds.chosenAddress
                PaymentScreen.LOGIN_FOR_ANONYMOUS -> TitleIds.loginForAnonymous
                PaymentScreen.CARD_TOKENIZATION -> TitleIds.cardTokenization
                // These three screens share the payment title.
                PaymentScreen.PAYMENT, PaymentScreen.ANONYMOUS, PaymentScreen.AVL -> TitleIds.payment
            }
        }
    }
}
