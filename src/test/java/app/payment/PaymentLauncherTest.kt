/*
 * Checks how the launcher starts the library: which launches it refuses and the message each one
 * gives the merchant, which screen each button opens, and how the shared HTTP client treats
 * headers and a missing network. A refused start returns no intent and sends exactly one message,
 * while an accepted start opens BaseActivity and reports that the screen opened. The client tests
 * press payment first, so calls made through AppContainer.httpClient go out with customer 1's
 * token.
 */
package app.payment

import android.content.Context
import android.net.ConnectivityManager
import app.Backend
import app.api.NoInternetException
import app.di.AppContainer
import app.merchantApp
import app.model.FormTexts
import app.model.ZaltevexLaunchModel
import app.payment.PaymentLauncher.PaymentScreen
import app.payment.util.LaunchModeMapper
import app.press
import app.idleUntil
import app.merchant.MerchantInfoViewModel
import app.open
import app.screen
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import com.zaltevex.fawrypay.ui.BaseActivity
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PaymentLauncherTest {

    @Test
    fun refusedStartsTellTheMerchantAndOpenNothing() {
        val good = Backend.instance.baseUrl
        // Builds an app on the given base URL, lets the test change the launch model, requires
        // that the press returns no intent, and returns the single message the merchant received.
        fun refused(button: String, baseUrl: String = good, change: (ZaltevexLaunchModel) -> ZaltevexLaunchModel = { it }): String {
            val app = merchantApp(baseUrl)
            app.model = change(app.model)
            assertNull(app.press(button))
            return app.received.single()
        }
        // Rebuilds the model keeping the customer and apiPath, with the merchant texts replaced or
        // the charge items dropped.
        fun copy(m: ZaltevexLaunchModel, merchant: FormTexts? = m.launchMerchantModel, items: Boolean = true) =
            ZaltevexLaunchModel(m.launchCustomerModel, merchant, if (items) m.chargeItems else null, apiPath = m.apiPath)

        // The base URL is checked first: a URL without its trailing slash and an empty one fail
        // for payment and cards alike, and a host containing spaces is reported as invalid.
        assertEquals("logMessage: URL should end with /", refused("payment", good.trimEnd('/')))
        assertEquals("logMessage: URL should end with /", refused("payment", ""))
        assertEquals("logMessage: URL should end with /", refused("cards", ""))
        assertEquals("logMessage: invalid Url", refused("payment", "http://no host here/"))
        assertEquals("logMessage: Add merchant details", refused("payment") { copy(it, merchant = null) })
        // The null third field leaves the merchant without a secret key.
        assertEquals("logMessage: Add Secret key for payment", refused("payment") { copy(it, FormTexts("MERCHANT-1001", "order-1", null)) })
        assertEquals("logMessage: Add items to charge user.", refused("payment") { copy(it, items = false) })
        // Cards and loyalty both need a customer; apply clears it on the model itself before
        // returning it.
        assertEquals("logMessage: Add customer details", refused("cards") { it.apply { launchCustomerModel = null } })
        assertEquals("logMessage: Add customer details", refused("loyalty_points") { it.apply { launchCustomerModel = null } })
    }

    @Test
    fun eachStartOpensTheLibraryOnTheGraphOfItsScreen() {
        // Each button must open BaseActivity, and the title mapped from the chosen screen shows
        // which graph was picked.
        for ((button, graph) in listOf("payment" to TitleIds.payment, "cards" to TitleIds.managecards,
                "loyalty_points" to TitleIds.loyaltypoints, "card_tokenization" to TitleIds.cardtokenization)) {
            val app = merchantApp()
            assertEquals(BaseActivity::class.java.name, app.press(button)!!.component!!.className)
            assertEquals(listOf("onSuccess: screen opened"), app.received)
            assertEquals(graph, LaunchModeMapper.getTitleResId(PaymentLauncher.screen!!))
        }
        val app = merchantApp()
        // With skipLogin false, payment opens the anonymous login screen instead of payment.
        app.model = ZaltevexLaunchModel(app.model.launchCustomerModel, app.model.launchMerchantModel, app.model.chargeItems, skipLogin = false)
        app.press("payment")!!
        assertEquals(PaymentScreen.LOGIN_FOR_ANONYMOUS, PaymentLauncher.screen)
    }

    @Test
    fun theClientSendsTheLanguageEverywhereAndTheBearerTokenOnlyOnItsPaths() {
        merchantApp().press("payment")
        val client = AppContainer.httpClient
        // Calls go straight through the client, so only its own headers are added: the cards path
        // must carry the bearer token, the service path none, and both carry en.
        for (path in listOf("api/cards/cardToken", "api/service/")) {
            client.newCall(Request.Builder().url(Backend.instance.baseUrl + path).build()).execute().close()
        }
        // takeLast(2) returns the two requests in the order they were sent, cards first.
        val (cards, service) = Backend.instance.requests.takeLast(2)
        assertEquals("Bearer customer-1-token", cards.getHeader("Authorization"))
        assertNull(service.getHeader("Authorization"))
        assertEquals(listOf("en", "en"), listOf(cards.getHeader("Accept-Language"), service.getHeader("Accept-Language")))
    }

    @Test
    fun withoutANetworkACallFailsWithNoInternetException() {
        merchantApp().press("payment")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Giving the active network empty capabilities makes the device look offline, so the call
        // must throw NoInternetException.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val call = AppContainer.httpClient.newCall(Request.Builder().url(Backend.instance.baseUrl + "api/service/").build())
        assertThrows(NoInternetException::class.java) { call.execute() }
    }

    @Test
    fun addressShippingGoesToPaymentWhenTheMerchantDoesNotRequireShipping() {
        val app = merchantApp()
        app.model.launchCustomerModel!!.defaultNote = ""
        val screen = app.open("address_shipping")
        // The address step is skipped: the launcher moves on to payment, and the merchant info
        // reply, kept in the cache, says shipping is Optional.
        idleUntil { PaymentLauncher.screen == PaymentScreen.PAYMENT && screen.screen() is PaymentFragment }
        assertEquals("Optional", MerchantInfoViewModel.cachedResponse!!.shippingStatus)
    }
}
