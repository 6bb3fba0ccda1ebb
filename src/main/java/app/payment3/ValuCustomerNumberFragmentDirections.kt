/*
 * Builds the navigation action to the plans screen. The action carries the phone number under the
 * "phone" key, which is the key ValuPlansFragmentArgs.fromBundle reads. The action class is
 * private, so actionToValuPlans is the only way to create one.
 */
package app.payment3

import android.os.Bundle
import androidx.navigation.NavDirections
import app.payment.ViewIds

class ValuCustomerNumberFragmentDirections private constructor() {
    private class ActionValuCustomerNumberFragmentToValuPlansFragment(private val phone: String) : NavDirections {
        override fun getActionId(): Int = ViewIds.actionValuCustomerNumberFragmentToValuPlansFragment
        /**
         * Each call returns a new Bundle holding only the phone.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("phone", this.phone)
            return result
        }
        /**
         * Two actions are equal when they have the same phone, which keeps equals consistent with
         * hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || this::class.java != other::class.java) return false
            val otherAction = other as ActionValuCustomerNumberFragmentToValuPlansFragment
            return if (phone != otherAction.phone) false else true
        }
        override fun hashCode(): Int = phone?.hashCode() ?: 0
        override fun toString(): String = "ActionValuCustomerNumberFragmentToValuPlansFragment(phone=${phone})"
    }

    companion object {
        fun actionToValuPlans(phone: String): NavDirections {
            return ActionValuCustomerNumberFragmentToValuPlansFragment(phone)
        }
    }
}
