/*
 * Gives the navigation action to voucher input; the private constructor leaves the companion
 * function as the only entry.
 */
package directions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.payment.ViewIds

class LoyaltyPointsFragmentDirections private constructor() {
    companion object {
        /** From the points balance to buying a voucher with points. */
        fun toInputVoucher(): NavDirections = ActionOnlyNavDirections(ViewIds.toInputVoucher)
    }
}
