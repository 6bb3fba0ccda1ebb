package app.payment3

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.payment.ViewIds

/**
 * Not instantiable. The factory builds an action with no arguments.
 */
class ValuNavDirections private constructor() {
    companion object {
        fun toValuCustomerNumber(): NavDirections {
            return ActionOnlyNavDirections(ViewIds.actionToValuCustomerNumber)
        }
    }
}
