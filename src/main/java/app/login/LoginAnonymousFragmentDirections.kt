/*
 * Navigation directions away from the anonymous login screen; the constructor is private, so only
 * the companion's actionContinue is reachable.
 */
package app.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.payment.ViewIds

class LoginAnonymousFragmentDirections private constructor() {
    companion object {
        /** From the customer's login on to the payment screen. */
        fun actionContinue(): NavDirections = ActionOnlyNavDirections(ViewIds.actionContinue)
    }
}
