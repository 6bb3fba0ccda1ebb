/*
 * Returns the host activity's default ViewModel factory on every call; requireActivity throws if
 * the fragment has no activity.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
