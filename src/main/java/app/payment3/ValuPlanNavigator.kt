/*
 * createDirections returns a NavDirections whose action is ViewIds.actionToConfirmation.
 */
package app.payment3

import android.os.Bundle
import androidx.navigation.NavDirections
import app.model.TenureList as InstallmentTenure
import app.model.ValUBillData
import app.payment.ViewIds

/**
 * From a plans screen (ValU or Souhoola) to its OTP screen, with the keys that
 * ValuOTPFragmentArgs.fromBundle reads.
 */
object ValuPlanNavigator {
    fun createDirections(valuBilldata: ValUBillData, tenureList: InstallmentTenure): NavDirections = object : NavDirections {
        override fun getActionId(): Int = ViewIds.actionToConfirmation
        // Builds a new Bundle on each call: the bill goes in as a Parcelable under "valuBilldata"
        // and the tenure as a Serializable under "tenureList". Renaming either key breaks the
        // reading side.
        override fun getArguments(): Bundle = Bundle().apply {
            putParcelable("valuBilldata", valuBilldata)
            putSerializable("tenureList", tenureList)
        }
    }
}
