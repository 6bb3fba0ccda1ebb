package app.coroutines2

import ae.a0_2
import ae.c3_2
import ae.k2_2
import ae.t0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.e_2
import kotlin.coroutines.jvm.internal.h_2
import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.d0_2
import kotlinx.coroutines.internal.i0_2

/**
 * Runs the block in the calling thread, under the completion's thread context, until its first suspension.
 */
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    val actualCompletion = h_2.a(completion)
    val value = try {
        val context = completion.context
        // The context is installed for the block's first run and restored in finally, even when it
        // throws.
        val oldValue = i0_2.c(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            i0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension fails the completion instead of escaping to the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // On suspension the block resumes the completion itself later.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

public fun <T, R> c0_2<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    return undispatchedResult { (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this) }
}

// Completes the coroutine with the block's immediate outcome, or reports suspension.
private inline fun <T> c0_2<T>.undispatchedResult(startBlock: () -> Any?): Any? {
    val result = try {
        startBlock()
    } catch (e: Throwable) {
        // A throw from the block becomes a state value rather than escaping here.
        a0_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = n0(result)
    if (state === k2_2.b) return COROUTINE_SUSPENDED
    if (state is a0_2) throw if (t0_2.d() && c is e_2) d0_2.a(state.a, c as e_2) else state.a
    return k2_2.h(state)
}

public fun <T, R> c0_2<T>.startUndispatchedOrReturnIgnoreTimeout(receiver: R, block: suspend R.() -> T): Any? {
    return undispatchedResultWithCancellation { (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this) }
}

// Like undispatchedResult, but a timeout of this very coroutine hands back the block's own result.
private inline fun <T> c0_2<T>.undispatchedResultWithCancellation(startBlock: () -> Any?): Any? {
    val result = try {
        startBlock()
    } catch (e: Throwable) {
        a0_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = n0(result)
    return when {
        state === k2_2.b -> COROUTINE_SUSPENDED
        state is a0_2 -> {
            val cause = state.a
            when {
                // A cause whose a is another coroutine is rethrown below, not treated as this
                // one's own.
                cause is c3_2 && cause.a === this -> {
                    // The block's raw outcome wins: its exception is rethrown, its value returned
                    // unchanged.
                    when (result) {
                        is a0_2 -> throw if (t0_2.d() && c is e_2) d0_2.a(result.a, c as e_2) else result.a
                        else -> result
                    }
                }

                else -> throw if (t0_2.d() && c is e_2) d0_2.a(cause, c as e_2) else cause
            }
        }

        else -> k2_2.h(state)
    }
}
