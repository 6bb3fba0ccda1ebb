/*
 * Runs one button press of the merchant app within a single test. The back end starts first and is
 * stopped in finally, whichever way the run ends. After the press, the activity the library asked
 * to start is read from Robolectric's record of started intents. It is then built with that same
 * intent, so its extras reach it.
 */
package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.PaymentBackend

/**
 * The README's start command: starts the back-end stand-in, opens the example merchant app under
 * Robolectric, presses the button named by the "button" property and prints the texts of the
 * screen the library then shows.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val backend = PaymentBackend().start()
        try {
            val intent = Intent().putExtra("baseUrl", backend.baseUrl)
            val merchant = Robolectric.buildActivity(ExampleMerchantActivity::class.java, intent).setup().get()
            // The "button" system property picks the label; without it the payment button is
            // pressed.
            val name = System.getProperty("button") ?: "payment"
            println("pressing \"$name\"")
            // first throws NoSuchElementException when no button carries that label, and the test
            // ends with that error.
            texts(merchant.window.decorView).filterIsInstance<Button>().first { it.text == name }.performClick()
            // When the press started no activity, the run prints that and returns.
            val started = shadowOf(merchant).nextStartedActivity ?: return println("the library opened no screen")
            println("screen: ${started.component!!.className.substringAfterLast('.')}")
            val screen = try {
                // Built from the class name in the started intent; any exception while creating or
                // setting it up is printed and ends the run.
                Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup().get()
            } catch (e: Exception) {
                return println("  the screen failed to open: ${e.message}")
            }
            // the back end's replies arrive on other threads: give them a moment
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            // Only views that are shown and have non-blank text are printed, in tree order.
            texts(screen.window.decorView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
                .forEach { println("  ${it.text}") }
        } finally {
            backend.stop()
        }
    }

    /**
     * Returns the view followed by all of its descendants depth-first, each parent before its
     * children.
     */
    private fun texts(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
}
