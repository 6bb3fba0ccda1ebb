/*
 * Yields the ViewModelStore of the producer's owner on every call; with SoholaFragmentProvider,
 * this is the fragment's own store.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SoholaViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
