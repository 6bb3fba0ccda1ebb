/*
 * Builds the navigation action from the customer number screen to the plans screen. It packs the
 * phone and the plans bundle into a Bundle under "phone" and "forsaPlansBundle", the keys
 * ForsaPlansFragmentArgs.fromBundle reads. The constructor is private, so toForsaPlansFragment is
 * the only way to create the action.
 */
package app.payment3

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import app.model.ForsaPlansBundle
import app.payment.ViewIds
import java.io.Serializable

class ForsaCustomerNumberFragmentDirections private constructor() {
  private data class ActionForsaCustomerNumberFragmentToForsaPlansFragment(
    private val phone: String,
    private val forsaPlansBundle: ForsaPlansBundle
  ) : NavDirections {
    /**
     * The navigation graph matches this id to pick the destination.
     */
    override fun getActionId(): Int = ViewIds.action_forsaCustomerNumberFragment_to_forsaPlansFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("phone", this.phone)
      // Parcelable is checked first, so a type implementing both interfaces is stored as a
      // parcelable. If it implements neither, the error appears only when getArguments runs.
      if (Parcelable::class.java.isAssignableFrom(ForsaPlansBundle::class.java)) {
        result.putParcelable("forsaPlansBundle", this.forsaPlansBundle as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ForsaPlansBundle::class.java)) {
        result.putSerializable("forsaPlansBundle", this.forsaPlansBundle as Serializable)
      } else {
        throw UnsupportedOperationException(ForsaPlansBundle::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun toForsaPlansFragment(phone: String, forsaPlansBundle: ForsaPlansBundle): NavDirections = ActionForsaCustomerNumberFragmentToForsaPlansFragment(phone,
        forsaPlansBundle)
  }
}
