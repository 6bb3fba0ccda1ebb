/*
 * A stateless continuation whose resumeWith discards every result and whose context is the empty
 * coroutine context, for calls that need a Continuation but no resumption.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {

    public static final EmptyContinuation instance = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    /**
     * The constructor is private, so the static instance is the only one.
     */
    private EmptyContinuation() {
    }

    @Override
    public void resumeWith(Object result) {
    }

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }
}
