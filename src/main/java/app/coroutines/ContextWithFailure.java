/*
 * Wraps a coroutine context together with a Throwable. Each CoroutineContext method forwards to
 * the wrapped context, so lookups, folds and key removal behave as they do on that context, while
 * the cause is held in a public field.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ContextWithFailure implements CoroutineContext {

    public final Throwable cause;
    private final CoroutineContext context;

    public ContextWithFailure(Throwable cause, CoroutineContext context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this.context.minusKey(key);
    }

    /**
     * The result comes from the wrapped context, so the cause field does not travel with it;
     * minusKey behaves the same way.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
