package app.payment3

import app.model.ApiResponse
import reactive.Consumer

/**
 * Discards every response it receives. There is one shared instance.
 */
object NoOpSuccessConsumer : Consumer<ApiResponse> {
    override fun accept(response: ApiResponse) = Unit
}
