/*
 * Holds one analytics event; events built with screenName() are tagged "checkout".
 */
package model

/** An event the merchant's callback hears: its name (a string resource), the screen and a value. */
class AnalyticsEvent(val nameRes: Int, val screen: String, val value: Any?) {
    companion object {
        fun screenName(): String = "checkout"
    }
}
