package bindings

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Hand-written stand-in for what the data-binding compiler generates: a binding of a plain layout
 * that has no variables and binds nothing.
 */
abstract class PlainBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

class AddAnonymousCardBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ChooseLocationBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class CartBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class HomeBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class LoginBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class SettingsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemCardPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChooseCourierBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChooseDeliveryTypeBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemChoosePaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemInstallmentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemMobileWalletPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
class ItemValuPaymentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)
