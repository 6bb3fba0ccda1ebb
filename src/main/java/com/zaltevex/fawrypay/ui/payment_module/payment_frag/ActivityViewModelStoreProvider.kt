/*
 * Returns the host activity's ViewModelStore on every call, so view models are shared with the
 * activity.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
