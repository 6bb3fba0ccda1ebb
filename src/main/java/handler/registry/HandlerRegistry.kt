package handler.registry

import android.util.SparseArray
import handler.KeyedHandler

object HandlerRegistry {
    private val handlers = SparseArray<KeyedHandler>()

    /**
     * Returns null when no handler is registered for the key.
     */
    fun getHandler(key: Int): KeyedHandler? = handlers.get(key)

    fun registerHandler(handler: KeyedHandler) {
        // A handler whose key is already present replaces the earlier one.
        handlers.append(handler.key(), handler)
    }
}
