/*
 * Every call from the library reaches the merchant through this one interface.
 * ExampleMerchantActivity's implementation records each call and executes the action at once.
 * Several methods come in a plain form and a with-data form, where the data is Any? and may be
 * null.
 */
package app.callback

/**
 * What the merchant's app implements to hear from the library: a start call that is refused
 * (logMessage), the start itself (startAction, then onSuccess once the screen is open), and the
 * results and cancellations that the screens report when they finish.
 */
interface AnalyticsLogger {
    fun logMessage(message: String)
    fun startAction(action: PaymentAction)
    fun onSuccess()
    fun onSuccess(message: String, data: Any?)
    fun onError(message: String)
    fun onFailure(message: String)
    fun onPaymentResult(message: String, data: Any?)
    fun onFinish(message: String)
    fun onFinishWithData(message: String, data: Any?)
    fun onResult(message: String, data: Any?)
    fun onClosed(message: String)
    fun logEvent(event: String)
    fun logEvent(event: String, data: Any?)
    fun logResult(message: String)
    fun logPaymentResult(message: String, data: Any?)
    fun log(message: String)
    fun log(message: String, data: Any?)
}
