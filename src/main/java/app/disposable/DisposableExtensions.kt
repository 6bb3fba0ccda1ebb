package app.disposable

import reactive.CompositeDisposable
import reactive.Disposable

/**
 * Registers the given disposable with this composite.
 */
fun CompositeDisposable.addTo(disposable: Disposable) {
    add(disposable)
}
