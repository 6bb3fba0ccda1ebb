/*
 * An RxJava error consumer that ignores every Throwable it receives.
 */
package app.payment3

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = Unit
}
