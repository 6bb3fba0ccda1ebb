package app.payment3

import reactive.Consumer

/**
 * Discards every error it receives. There is one shared instance.
 */
object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = Unit
}
