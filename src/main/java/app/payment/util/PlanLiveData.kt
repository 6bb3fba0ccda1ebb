/*
 * PlanLiveData adds nothing to MutableLiveData; observeChanges wraps an observer.
 */
package app.payment.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** The LiveData the view models post their states to. */
open class PlanLiveData<T> : MutableLiveData<T>()

/**
 * Observes the values set from now on: a result that a screen handled before its view was made
 * again is not handled a second time.
 */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, observer: Observer<T>) {
    /**
     * The test is by identity: the value held at subscribe time is dropped, and so is that same
     * object if it is set again later.
     */
    val handled = value
    observe(owner, Observer { if (it !== handled) observer.onChanged(it) })
}
