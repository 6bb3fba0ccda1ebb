/*
 * Lets the merchant choose when the screen opens, by calling execute.
 */
package app.callback

/** Handed to the merchant by a start call; execute() opens the library's screen. */
interface PaymentAction {
    fun execute()
}
