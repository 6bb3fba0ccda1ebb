package app.payment3

import android.os.Bundle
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

        /** Souhoola sign-in to its plans, for the signed-in phone (the "phone" key of ValuPlansFragmentArgs). */
        fun toPaymentResult(phone: String): NavDirections = object : NavDirections {
            override fun getActionId(): Int = ViewIds.toPaymentResult
            override fun getArguments(): Bundle = Bundle().apply { putString("phone", phone) }
        }
    }
}
