package app.flow

import app.coroutines.SafeCollector
import kotlin.coroutines.coroutineContext

internal abstract class AbstractFlow<T> : Flow<T> {

    /**
     * Final, so every subclass emits only through a SafeCollector bound to the caller's context.
     */
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } finally {
            // released whether collecting completes or fails
            safeCollector.releaseIntercepted()
        }
    }

    abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
