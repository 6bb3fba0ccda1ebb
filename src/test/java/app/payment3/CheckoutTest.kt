/*
 * Holds the checkout helpers the other payment tests share, plus tests of the checkout itself:
 * methods offered, price breakdown, outlet and mobile-wallet payments, coupons, merchant-supplied
 * methods, login, signature, network and launch filters. checkout opens the payment screen and
 * waits for its first row; rows, choose, pay and receipt then act on that screen in that order.
 * This order holds because choose reads the PaymentFragment's selected method and receipt needs
 * the intent Pay started. Most tests swap the merchant's launch model before checkout and read
 * results from toasts, receipt views, the merchant's received log or the test Backend.
 */
package app.payment3

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.idleUntil
import app.startedForResult
import app.merchantApp
import app.model.ExternalPaymentMethodResponse
import app.model.OrderResponse
import app.model.PaymentMethod
import app.model.ZaltevexLaunchModel
import app.open
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import app.screen
import app.payment.PaymentLauncher
import app.payment.ViewIds
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import example.ExampleMerchantActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

internal fun checkout(app: ExampleMerchantActivity = merchantApp()): AppCompatActivity {
    val screen = app.open("payment")
    // Waits until the method list has bound position 0, so callers never see an empty list before
    // the methods load.
    idleUntil { screen.findViewById<RecyclerView>(ViewIds.rvChoosePayment)?.findViewHolderForAdapterPosition(0) != null }
    return screen
}

internal fun AppCompatActivity.rows(): List<View> {
    val list = findViewById<RecyclerView>(ViewIds.rvChoosePayment)
    // mapNotNull drops positions without a view holder, so a row scrolled out of view is missing
    // and the list can be shorter than itemCount.
    return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

/** Taps the row of that name; the payment screen hears of the choice when the row is bound again. */
internal fun AppCompatActivity.choose(name: String, code: String) {
    // A row matches on either of two title views, since row layouts differ; the click goes to
    // layoutOption when present and to llOptionRoot otherwise.
    val row = rows().first { row -> listOf(ViewIds.textView4, ViewIds.tvName).any { row.findViewById<TextView>(it)?.text == name } }
    (row.findViewById<View>(ViewIds.layoutOption) ?: row.findViewById(ViewIds.llOptionRoot)).performClick()
    // The wait ends only when the fragment's selectedPaymentMethod has the expected code, which is
    // why callers pass both name and code.
    idleUntil { (screen() as PaymentFragment).selectedPaymentMethod?.code == code }
}

/** Presses Pay and opens the receipt the payment screen starts. */
internal fun AppCompatActivity.pay(): ReceiptActivity {
    findViewById<View>(ViewIds.btnPay).performClick()
    return receipt()
}

/** Opens the receipt the payment screen starts. */
internal fun AppCompatActivity.receipt(): ReceiptActivity =
    Robolectric.buildActivity(ReceiptActivity::class.java, startedForResult(ReceiptActivity::class.java)).setup().get()

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theCheckoutShowsTheMerchantsMethodsAndThePriceBreakdown() {
        val screen = checkout()
        val names = screen.rows().map { it.findViewById<TextView>(ViewIds.textView4)?.text.toString() }
        // Both methods must be offered; the subtotal is 61.00 EGP, and the total moves with the
        // choice, 63.5 EGP at an outlet and 61.61 EGP by card.
        assertTrue(names.containsAll(listOf("Pay at an outlet", "Pay by card")))
        assertEquals("61.00 EGP", screen.text(ViewIds.tvSubTotal))
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        assertEquals("63.5 EGP", screen.text(ViewIds.tvTotal))
        screen.choose("Pay by card", "PayUsingCC")
        assertEquals("61.61 EGP", screen.text(ViewIds.tvTotal))
    }

    @Test
    fun payingAtAnOutletGivesAnOrderOnTheReceipt() {
        val app = merchantApp()
        val screen = checkout(app)
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        val receipt = screen.pay()
        assertTrue(receipt.text(ViewIds.tvOrderNumber).startsWith("9"))
        assertEquals("63.5 EGP", receipt.text(ViewIds.tvTotal))
        // Leaving the receipt with back is what sends the success callback with the order JSON to
        // the merchant.
        receipt.onBackPressed()
        assertTrue(app.received.last().startsWith("onSuccess: Payment done {"))
    }

    @Test
    fun aMethodTheMerchantDisabledIsRefused() {
        val screen = checkout()
        screen.choose("Cash on pickup", "CashOnDelivery")
        val receipt = screen.pay()
        assertEquals("CashOnDelivery is not available", ShadowToast.getTextOfLatestToast())
        // getBooleanExtra defaults to true here, so the check passes only when isSuccess was set
        // to false.
        assertTrue(receipt.intent.getBooleanExtra("isSuccess", true).not())
    }

    @Test
    fun aWronglySignedPaymentEndsTheSession() {
        val app = merchantApp()
        // Only the signature differs from a working launch, so the refusal can come from nothing
        // but the signature.
        app.model = ZaltevexLaunchModel(app.model.launchCustomerModel, app.model.launchMerchantModel, app.model.chargeItems, signature = "not-the-signature", apiPath = "api/")
        val screen = checkout(app)
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        // The screen finishes on its own, shows the expired-session toast and clears
        // PaymentLauncher.screen.
        idleUntil { screen.isFinishing }
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast())
        assertNull(PaymentLauncher.screen)
    }

    @Test
    fun backFromTheCheckoutTellsTheMerchant() {
        val app = merchantApp()
        val screen = checkout(app)
        screen.onBackPressedDispatcher.onBackPressed()
        // Back on the checkout itself cancels: the merchant's last log is the cancel line and the
        // launcher no longer holds a screen.
        assertTrue(screen.isFinishing)
        assertEquals("logResult: Payment cancelled", app.received.last())
        assertNull(PaymentLauncher.screen)
    }

    private fun model(app: ExampleMerchantActivity, change: ZaltevexLaunchModel.() -> Unit = {}, voucher: Boolean = false, skipLogin: Boolean = true, time: java.util.Date? = null) {
        val m = app.model
        // Builds a fresh model from the current customer, merchant and items with the voucher,
        // login and schedule flags and a fixed api path, then runs change on it; any field not
        // passed returns to its constructor default.
        app.model = ZaltevexLaunchModel(m.launchCustomerModel, m.launchMerchantModel, m.chargeItems, allowVoucher = voucher, skipLogin = skipLogin, scheduledTime = time, apiPath = "api/").apply(change)
    }

    @Test
    fun aMobileWalletOrderShowsItsQrAndTurnsPaidWhenTheCustomerPays() {
        val screen = checkout()
        screen.choose("Mobile wallet", "MWALLET")
        val wallet = screen.rows().first { it.findViewById<View>(ViewIds.ivNewNumberRadio) != null }
        // The wallet row is the one holding the new-number radio; tapping it leads to a receipt
        // that shows a QR code.
        wallet.findViewById<View>(ViewIds.ivNewNumberRadio).performClick()
        val receipt = screen.pay()
        assertEquals(View.VISIBLE, receipt.findViewById<View>(ViewIds.ivQR).visibility)
        assertEquals("Payment status : Unpaid", receipt.text(ViewIds.paymentStatus))

        receipt.findViewById<View>(ViewIds.btnDone).performClick()
        // Done asks the backend for the status, and the first check must stay Unpaid; Backend.pay
        // then marks the order paid by its number, and the next Done turns the status to Paid.
        idleUntil { Backend.instance.requests.last().requestUrl!!.encodedPath.endsWith("check-payment") }
        assertEquals("Payment status : Unpaid", receipt.text(ViewIds.paymentStatus))
        Backend.instance.pay(receipt.text(ViewIds.tvOrderNumber))
        receipt.findViewById<View>(ViewIds.btnDone).performClick()
        idleUntil { receipt.text(ViewIds.paymentStatus) == "Payment status : Paid" }
    }

    @Test
    fun aMobileWalletNumberGoesWithTheCharge() {
        val screen = checkout()
        screen.choose("Mobile wallet", "MWALLET")
        val wallet = screen.rows().first { it.findViewById<View>(ViewIds.ivMobileRadio) != null }
        wallet.findViewById<View>(ViewIds.ivMobileRadio).performClick()
        wallet.findViewById<EditText>(ViewIds.edMobileNumber).setText("01098765432")
        // The number is typed into the row and the row root is tapped again before Pay.
        wallet.findViewById<View>(ViewIds.llOptionRoot).performClick()
        val receipt = screen.pay()
        assertTrue(receipt.text(ViewIds.tvOrderNumber).startsWith("9"))
        // The backend keeps the wallet number per order, and it must equal the typed one.
        assertEquals("01098765432", Backend.instance.walletOf(receipt.text(ViewIds.tvOrderNumber)))
    }

    @Test
    fun aCouponLowersTheTotalUntilItIsRemoved() {
        val app = merchantApp()
        model(app, voucher = true)
        val screen = checkout(app)
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        val code = screen.findViewById<EditText>(ViewIds.etVoucher)
        screen.findViewById<View>(ViewIds.imageView).performClick()
        // An empty code is refused at once with a toast; NOPE is refused asynchronously, hence the
        // wait.
        assertEquals("Enter a coupon code", ShadowToast.getTextOfLatestToast())
        code.setText("NOPE")
        screen.findViewById<View>(ViewIds.imageView).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "This coupon code is not valid" }
        code.setText("FLAT20")
        screen.findViewById<View>(ViewIds.imageView).performClick()
        // FLAT20 takes 20 EGP off the 63.5 EGP outlet total, giving 43.5 EGP; removing it restores
        // 63.5, and the wallet payment then costs 62.0 EGP with no coupon.
        idleUntil { screen.text(ViewIds.tvTotal) == "43.5 EGP" }
        assertEquals("20 EGP off", screen.text(ViewIds.tvAppliedVoucher))
        screen.findViewById<View>(ViewIds.ivRemoveVoucher).performClick()
        assertEquals("63.5 EGP", screen.text(ViewIds.tvTotal))
        screen.choose("Mobile wallet", "MWALLET")
        screen.rows().first { it.findViewById<View>(ViewIds.ivNewNumberRadio) != null }.findViewById<View>(ViewIds.ivNewNumberRadio).performClick()
        assertEquals("62.0 EGP", screen.pay().text(ViewIds.tvTotal))
    }

    @Test
    fun theMerchantsOwnMethodRunsItsCallbackAndItsOrderGoesToTheReceipt() {
        val app = merchantApp()
        var paid: String? = null
        // The merchant's method carries its own callback, which receives the amount as a string
        // and returns a successful response holding an order; the test keeps the amount it got.
        model(app, { lineItems = arrayListOf(PaymentMethod("Store credit", "STORE_CREDIT", true, 0.0, false) { amount: String ->
            paid = amount
            ExternalPaymentMethodResponse().apply { isSuccess = true; successData = OrderResponse().apply { setReferenceNumber("SC-1"); setPaymentMethod("STORE_CREDIT") } }
        }) })
        val screen = checkout(app)
        screen.choose("Store credit", "STORE_CREDIT")
        val receipt = screen.pay()
        // The callback gets 61.0, the subtotal with no outlet or card extra, and the receipt shows
        // the reference from its order.
        assertEquals("61.0", paid)
        assertEquals("SC-1", receipt.text(ViewIds.tvOrderNumber))
    }

    @Test
    fun aMerchantsMethodWithoutItsOwnPaymentLeavesPayForAnotherMethod() {
        val app = merchantApp()
        model(app, { lineItems = arrayListOf(PaymentMethod("Store credit", "STORE_CREDIT", true, 0.0, false)) })
        val screen = checkout(app)
        screen.choose("Store credit", "STORE_CREDIT")
        // Without a callback Pay does not finish the checkout, so another method can still be
        // chosen and paid.
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        assertEquals("63.5 EGP", screen.pay().text(ViewIds.tvTotal))
    }

    @Test
    fun aScheduledOrderShowsItsTime() {
        val app = merchantApp()
        // Any fixed time will do; the test only needs the date field filled.
        model(app, time = java.util.Date(1800000000000))
        val screen = checkout(app)
        assertTrue(screen.text(ViewIds.dateValue).isNotBlank())
    }

    @Test
    fun theLoginForAnonymousStoresTheCustomerAndGoesOnToPay() {
        val app = merchantApp()
        model(app, skipLogin = false)
        val screen = app.open("payment")
        screen.findViewById<EditText>(ViewIds.mobileEt).setText("0101234567")
        screen.findViewById<EditText>(ViewIds.emailEt).setText("sara@example.com")
        screen.findViewById<View>(ViewIds.continueBtn).performClick()
        // A ten-digit number is refused with a toast, and eleven digits pass.
        assertEquals("The mobile number must have 11 digits", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(ViewIds.mobileEt).setText("01012345670")
        screen.findViewById<View>(ViewIds.continueBtn).performClick()
        idleUntil { screen.screen() is PaymentFragment }
        // The number typed at login becomes the launch customer's mobile.
        assertEquals("01012345670", PaymentLauncher.launchModel!!.launchCustomerModel!!.customerMobile)
    }

    @Test
    fun withoutANetworkThePaymentFailsWithItsMessage() {
        val screen = checkout()
        screen.choose("Pay at an outlet", "PayAtZaltevex")
        val connectivity = screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // An empty NetworkCapabilities is set on the active network, so the app sees a network
        // with no capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance())
        val receipt = screen.pay()
        assertEquals("Check internet", ShadowToast.getTextOfLatestToast())
        // A receipt still opens, marked not successful.
        assertTrue(receipt.intent.getBooleanExtra("isSuccess", true).not())
    }

    @Test
    fun avlKeepsOnlyTheCardAndALaunchFilterKeepsItsMethod() {
        val app = merchantApp()
        val avl = app.open("avl")
        // The avl screen must settle on exactly one method row.
        idleUntil { avl.findViewById<RecyclerView>(ViewIds.rvChoosePayment)?.adapter?.itemCount == 1 }
        val cash = merchantApp()
        cash.model = ZaltevexLaunchModel(cash.model.launchCustomerModel, cash.model.launchMerchantModel, cash.model.chargeItems,
            paymentMethods = PaymentLauncher.PaymentMethod.ZALTEVEX_PAY, apiPath = "api/")
        val screen = checkout(cash)
        // A launch filter of one method leaves only the outlet row on the normal checkout.
        assertEquals(listOf("Pay at an outlet"), screen.rows().map { it.findViewById<TextView>(ViewIds.textView4).text.toString() })
    }

    @Test
    fun theQrScreenListsTheInstalledWalletApps() {
        val app = merchantApp()
        val info = android.content.pm.PackageInfo().apply {
            packageName = "com.bank.mwallet"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.bank.mwallet"; name = "Bank wallet"; nonLocalizedLabel = "Bank wallet" }
        }
        // A package with a launcher activity is installed so the package manager reports it; the
        // QR screen's spinner must list a placeholder first, then that app's label.
        shadowOf(app.packageManager).installPackage(info)
        shadowOf(app.packageManager).addActivityIfNotPresent(android.content.ComponentName("com.bank.mwallet", "com.bank.mwallet.Main"))
        shadowOf(app.packageManager).addIntentFilterForActivity(android.content.ComponentName("com.bank.mwallet", "com.bank.mwallet.Main"),
            android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) })
        val qr = Robolectric.buildActivity(com.zaltevex.fawrypay.ui.activities.sacn_qr_activity.QrActivity::class.java).setup().get()
        val spinner = qr.findViewById<android.widget.Spinner>(ViewIds.spinnerPaymentMethods)
        assertEquals(listOf("Choose Payment Method", "Bank wallet"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
    }
}
