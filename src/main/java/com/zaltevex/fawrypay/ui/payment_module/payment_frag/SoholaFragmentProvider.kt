/*
 * Returns the fragment it wraps; it serves as the store owner producer.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import androidx.fragment.app.Fragment

class SoholaFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
