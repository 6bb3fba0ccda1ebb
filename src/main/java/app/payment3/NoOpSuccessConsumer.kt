/*
 * An RxJava consumer that ignores every ApiResponse it receives.
 */
package app.payment3

import app.model.ApiResponse
import io.reactivex.functions.Consumer

object NoOpSuccessConsumer : Consumer<ApiResponse> {
    override fun accept(response: ApiResponse) = Unit
}
