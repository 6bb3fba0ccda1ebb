/*
 * Wraps a load outcome with its LoadState, a status code, optional data and an optional message.
 * The factories set the state, and loading always uses status code 0 and no message.
 */
package app.payment.util

data class Resource<T>(
    val status: LoadState,
    val statusCode: Int,
    val data: T?,
    val message: String?
) {
    companion object {
        fun <T> success(statusCode: Int, data: T?): Resource<T> {
            return Resource(LoadState.SUCCESS, statusCode, data, null)
        }

        fun <T> error(statusCode: Int, msg: String, data: T?): Resource<T> {
            return Resource(LoadState.ERROR, statusCode, data, msg)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(LoadState.LOADING, 0, data, null)
        }
    }
}
