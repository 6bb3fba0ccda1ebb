/*
 * Gives each layout a ViewDataBinding subclass without binding expressions. PlainBinding answers
 * every variable and field change with false and has nothing to execute. AddAnonymousCardBinding
 * adds the card form's views and ties its EditTexts to AddAnonymousCardActivity, while
 * SettingsBinding only holds a view model. The remaining classes only type the root view of their
 * layouts.
 */
package bindings

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import app.payment.ViewIds
import com.zaltevex.fawrypay.ui.activities.add_anonymous_card_activity.AddAnonymousCardActivity
import viewmodel.SettingsViewModel

/**
 * Hand-written stand-in for what the data-binding compiler generates: a binding of a plain layout
 * that has no variables and binds nothing.
 */
abstract class PlainBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * The 0 given to ViewDataBinding means there are no observable fields, so no field change can
     * arrive; false reports that none was handled.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

/** The anonymous card form: each field is bound both ways to the activity's property of that name. */
internal class AddAnonymousCardBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Each of these ids must exist in root; otherwise construction fails, because the properties
     * are non-null.
     */
    val cardNumberInput: EditText = root.findViewById(ViewIds.cardNumberInput)
    val expiryDateInput: EditText = root.findViewById(ViewIds.expiryDateInput)
    val submitButton: View = root.findViewById(ViewIds.submitButton)
    val backButton: View = root.findViewById(ViewIds.backButton)

    /**
     * The holder, CVV and CVV-confirmation fields are looked up here on each call and not kept as
     * properties.
     */
    fun setActivity(activity: AddAnonymousCardActivity) {
        bind(cardNumberInput, activity.cardNumber) { activity.cardNumber = it }
        bind(root.findViewById(ViewIds.cardHolderInput), activity.cardHolderName) { activity.cardHolderName = it }
        bind(expiryDateInput, activity.expiryDate) { activity.expiryDate = it }
        bind(root.findViewById(ViewIds.cvvInput), activity.cvv) { activity.cvv = it }
        bind(root.findViewById(ViewIds.cvvConfirmationInput), activity.cvvConfirmation) { activity.cvvConfirmation = it }
    }

    private fun bind(field: EditText, value: String?, set: (String) -> Unit) {
        // The text is set before the listener is attached, so binding does not write the
        // activity's own value back to it.
        field.setText(value)
        field.doAfterTextChanged { set(it.toString()) }
    }
}
/**
 * These bindings have nothing beyond the root view of their layouts.
 */
class ChooseLocationBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class CartBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class HomeBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class LoginBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
/** The settings screen's layout, bound to its view model. */
class SettingsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Setting viewModel updates no view, because executeBindings does nothing.
     */
    var viewModel: SettingsViewModel? = null
}
class ItemCardPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChooseCourierBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChooseDeliveryTypeBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChoosePaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemInstallmentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemMobileWalletPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemValuPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
