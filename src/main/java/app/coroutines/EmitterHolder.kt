/*
 * Exposes FlowCollector.emit as a stored suspend function taking the collector and the value to
 * emit.
 */
package app.coroutines

import kotlinx.coroutines.flow.FlowCollector

internal object EmitterHolder {
    val emitter: suspend (FlowCollector<Any?>, Any?) -> Unit = FlowCollector<Any?>::emit
}
