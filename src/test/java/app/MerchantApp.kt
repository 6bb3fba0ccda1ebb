/*
 * Test helpers that open the example merchant app against a shared back end, press its buttons,
 * open the library screens those buttons start, and wait on the main looper for asynchronous
 * replies. Every controller opened here goes into one list. The next merchantApp call tears that
 * list down and resets the cached shared states, so each test starts clean.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.di.ServiceLocator
import app.merchant.MerchantInfoViewModel
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import app.payment.util.Resource
import org.robolectric.android.controller.ActivityController
import com.zaltevex.fawrypay.ui.BaseActivity
import example.ExampleMerchantActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.PaymentBackend

/** One back-end stand-in for the whole run: the library builds its HTTP client once. */
object Backend {
    /**
     * The back end starts on first use and is kept for the whole run, so every test's requests
     * land in the same recorded list.
     */
    val instance by lazy { PaymentBackend().start() }
}

private val opened = mutableListOf<ActivityController<*>>()

/**
 * Opens the example merchant app, pointed at the stand-in unless given another base URL. What an
 * earlier test left open is closed first, and the screens' shared states are emptied, as in a new
 * process.
 */
fun merchantApp(baseUrl: String = Backend.instance.baseUrl): ExampleMerchantActivity {
    // Errors from controllers that are already paused or destroyed are ignored, so one broken
    // screen does not stop the cleanup.
    opened.forEach { runCatching { it.pause().stop().destroy() } }
    opened.clear()
    PaymentUtils.reset()
    MerchantInfoViewModel.cachedResponse = null
    // Shared LiveData goes back to loading, so a new screen does not receive the previous test's
    // result.
    ServiceLocator.merchantInfoViewModel().result.value = Resource.loading(null)
    with(ServiceLocator.cardsListViewModel()) {
        listOf(cardsLiveData, cardsEvent).forEach { it.value = Resource.loading(null) }
        deleteLiveData.value = Resource.loading(null)
    }
    // The controller is recorded before setup, so it is still closed later if setup throws.
    return Robolectric.buildActivity(ExampleMerchantActivity::class.java, Intent().putExtra("baseUrl", baseUrl)).also { opened += it }.setup().get()
}

/** Presses the merchant's start button of that name; gives the screen the library started, if any. */
fun ExampleMerchantActivity.press(name: String): Intent? {
    // The content view's first child must hold only Buttons, and first throws when no button has
    // that text.
    val buttons = (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
    (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.first { it.text == name }.performClick()
    // nextStartedActivity takes the intent off the queue, so a second call returns null.
    return shadowOf(this).nextStartedActivity
}

/** Presses the merchant's start button and opens the library's screen as Android would. */
fun ExampleMerchantActivity.open(name: String): AppCompatActivity =
    Robolectric.buildActivity(BaseActivity::class.java, press(name)!!).also { opened += it }.setup().get()

/** The fragment the library's navigation shows now. */
fun AppCompatActivity.screen(): Fragment =
    (supportFragmentManager.findFragmentById(ViewIds.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

/** Runs the main looper until the condition holds (replies come on the I/O thread), for 5 s at most. */
fun idleUntil(condition: () -> Boolean) {
    // With a 5000 ms deadline and 10 ms sleeps, this allows at most about 500 polls. The condition
    // is tested after each idle, so even a condition that is already true runs one idle first.
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Waits until this activity starts one of that class for a result, and gives its intent. */
fun Activity.startedForResult(target: Class<out Activity>): Intent {
    var started: Intent? = null
    idleUntil {
        // Each poll consumes one started-for-result intent, so starts of other classes are dropped
        // along the way.
        started = shadowOf(this).nextStartedActivityForResult?.intent
        started?.component?.className == target.name
    }
    return started!!
}
