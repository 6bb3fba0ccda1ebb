/*
 * Adds a Disposable to a CompositeDisposable, either by a direct call or with the += operator.
 */
package app.disposable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun CompositeDisposable.addTo(disposable: Disposable) {
    add(disposable)
}

operator fun CompositeDisposable.plusAssign(disposable: Disposable) = addTo(disposable)
