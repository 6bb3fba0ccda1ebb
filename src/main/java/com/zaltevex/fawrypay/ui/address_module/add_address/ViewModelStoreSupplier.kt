/*
 * Turns an owner-producing function into one returning that owner's ViewModelStore, calling the
 * producer again on each call.
 */
package com.zaltevex.fawrypay.ui.address_module.add_address

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreSupplier(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore{
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
