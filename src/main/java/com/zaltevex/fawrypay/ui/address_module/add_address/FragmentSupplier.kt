/*
 * Wraps one fixed Fragment as a function that returns it on every call.
 */
package com.zaltevex.fawrypay.ui.address_module.add_address

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Fragment{
    override fun invoke(): Fragment {
        return fragment
    }
}
