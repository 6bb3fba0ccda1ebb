/*
 * Drives the card paths of the checkout under Robolectric: typed cards on the card and installment
 * rows, the 3-D Secure page, saved cards picked from a sheet, and the separate card form reached
 * after address selection. Each test builds a merchant launch and opens the checkout through the
 * shared checkout, choose, pay and receipt helpers. It then types into views found by ViewIds and
 * waits with idleUntil for asynchronous work to settle. Assertions read the rendered receipt, the
 * merchant's received log and the JSON bodies the test Backend recorded, so UI steps must finish
 * before lastCharge reads the newest charge request.
 */
package app.payment3

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.alvibex.AlviBexSheet
import app.alvibex.CardAdapter
import app.idleUntil
import app.merchantApp
import app.model.LaunchCustomerModel
import app.model.ZaltevexLaunchModel
import app.open
import app.payment.ViewIds
import app.screen
import app.startedForResult
import com.google.gson.JsonParser
import com.zaltevex.fawrypay.ui.activities.MigsAuthenticationActivity
import com.zaltevex.fawrypay.ui.payment_module.card_payment_frag.CardPaymentFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import example.ExampleMerchantActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.card.CardDetailsSheet

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    /** The payment screen with the card typed into the card row; the merchant takes typed cards, not saved-card tokens. */
    private fun typedCard(number: String, expiry: String = "12/30", cvv: String = "123", app: ExampleMerchantActivity = merchantApp(),
                          secure: Boolean = false, method: Pair<String, String> = "Pay by card" to "PayUsingCC"): AppCompatActivity {
        // The launch model is rebuilt rather than edited, so only customer, merchant and charge
        // items carry over and every other field falls back to the constructor's default, with the
        // 3-D Secure flag taken from secure. It is set before checkout is called so the screen
        // opens with it.
        app.model = app.model.let { ZaltevexLaunchModel(it.launchCustomerModel, it.launchMerchantModel, it.chargeItems, allow3DPayment = secure, payWithCardToken = false, apiPath = "api/") }
        val screen = checkout(app)
        screen.choose(method.first, method.second)
        // The row is found by its title text among the bound rows only, so the chosen row must be
        // on screen; first throws if no bound row carries that title.
        val row = screen.rows().first { it.findViewById<TextView>(ViewIds.textView4)?.text == method.first }
        // The four fields go into the same row that was chosen, since each row has its own card
        // inputs.
        row.findViewById<EditText>(ViewIds.etCardNumber).setText(number)
        row.findViewById<EditText>(ViewIds.etCardHolderName).setText("Mona Adel")
        row.findViewById<EditText>(ViewIds.etExpiryDate).setText(expiry)
        row.findViewById<EditText>(ViewIds.etCvv).setText(cvv)
        return screen
    }

    /** Presses Pay and opens the 3-D Secure page the payment screen starts. */
    private fun AppCompatActivity.threeDSecurePage(): Pair<Intent, MigsAuthenticationActivity> {
        findViewById<View>(ViewIds.btnPay).performClick()
        // startedForResult finds the intent the screen started for the authentication activity,
        // and that same intent builds the activity, so the page sees the extras the screen sent,
        // such as REQUEST_URL.
        val started = startedForResult(MigsAuthenticationActivity::class.java)
        return started to Robolectric.buildActivity(MigsAuthenticationActivity::class.java, started).setup().get()
    }

    @Test
    fun aTypedCardPaysTheOrder() {
        val receipt = typedCard("4111111111111111").pay()
        // 61.61 EGP is the card total, 0.61 above the 61.00 EGP subtotal the checkout shows; the
        // same figure recurs in the other card tests.
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
    }

    @Test
    fun eachCardRowKeepsOneSetOfWatchersAndItsOwnExpiry() {
        val screen = typedCard("4111111111111111", method = "Pay in installments" to "Installment")
        val adapter = (screen.screen() as PaymentFragment).paymentAdapter!!
        fun row(name: String) = screen.rows().first { it.findViewById<TextView>(ViewIds.textView4)?.text == name }
        val number = row("Pay in installments").findViewById<EditText>(ViewIds.etCardNumber)
        // The watcher count is taken once, then the adapter rebinds three times with the main
        // looper drained after each. An unchanged count shows that binding does not stack another
        // TextWatcher on the same EditText, which would make one keystroke update the form several
        // times.
        val watchers = shadowOf(number).watchers.size
        repeat(3) { adapter.notifyDataSetChanged(); shadowOf(android.os.Looper.getMainLooper()).idle() }
        assertEquals(watchers, shadowOf(number).watchers.size)
        val expiry = row("Pay in installments").findViewById<EditText>(ViewIds.etExpiryDate)
        // Deleting the last character of 12/30 leaves 12/3, and the form's year must follow to 3,
        // so the watcher parses every edit and not only a complete date.
        expiry.text.delete(expiry.length() - 1, expiry.length())
        assertEquals("3", adapter.paymentForm.cardExpiryYear)

        screen.choose("Pay by card", "PayUsingCC")
        val other = row("Pay by card").findViewById<EditText>(ViewIds.etExpiryDate)
        // The date is built in pieces, 1 then 2 then 30, yet the field must read 12/30, so the
        // slash comes from the field's own formatting and not from the typed text.
        other.setText("1")
        other.append("2")
        other.append("30")
        assertEquals("12/30", other.text.toString())
        adapter.notifyDataSetChanged()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After another rebind the shared paymentForm holds this row's month and year, so the
        // installment row's earlier 12/3 did not leak across.
        assertEquals(listOf("12", "30"), listOf(adapter.paymentForm.cardExpiryMonth, adapter.paymentForm.cardExpiryYear))
    }

    @Test
    fun aDeclinedCardGetsAFailedReceipt() {
        val app = merchantApp()
        typedCard("4916000000000002", app = app).pay()
        // A failed charge still reaches the merchant: the last logged line must be the failure
        // event and must carry the decline text.
        assertTrue(app.received.last().startsWith("logEvent: Payment failed"))
        assertTrue(app.received.last().contains("The card was declined"))
    }

    @Test
    fun aCardTheIssuerChecksPaysAfterTheThreeDSecurePage_orIsCancelledThere() {
        // secure = true turns on 3-D payment, so Pay opens the authentication page instead of
        // charging straight away.
        val screen = typedCard("4000001234567899", secure = true)
        val (started, page) = screen.threeDSecurePage()
        val webView = page.findViewById<WebView>(ViewIds.web_view)
        // The page address is fetched over HTTP from the test backend, and the text between url=
        // and the next double quote is taken as the redirect the page would follow.
        val redirect = URL(started.getStringExtra("REQUEST_URL")).readText().substringAfter("url=").substringBefore("\"")
        // The page's WebViewClient must claim that redirect by returning true.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        // Robolectric does not deliver the result by itself, so the page's result code and intent
        // are handed back to the checkout by hand before the receipt is opened.
        shadowOf(screen).receiveResult(started, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        val receipt = screen.receipt()
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())

        // A fresh merchant app keeps the received log to this payment's messages; pressing back on
        // the page leaves it without following the redirect.
        val app = merchantApp()
        val cancelled = typedCard("4000001234567899", app = app, secure = true)
        val (again, left) = cancelled.threeDSecurePage()
        left.onBackPressedDispatcher.onBackPressed()
        shadowOf(cancelled).receiveResult(again, shadowOf(left).resultCode, shadowOf(left).resultIntent)
        // The cancelled result finishes the checkout and sends the merchant the same cancel line
        // that plain back from the checkout gives.
        assertTrue(cancelled.isFinishing)
        assertEquals("logResult: Payment cancelled", app.received.last())
    }

    /** The payment screen of a customer without a token (or with one), with the sheet of saved cards the row asks for. */
    private fun savedCardsSheet(customer: LaunchCustomerModel? = null, token: Boolean = false,
                                row: Pair<String, String> = "Pay by card" to "PayUsingCC"): Pair<AppCompatActivity, AlviBexSheet> {
        val app = merchantApp()
        customer?.let { app.model.launchCustomerModel = it }
        // The token flag only decides whether defaultNote is emptied, and the customer model must
        // be non-null here.
        if (!token) app.model.launchCustomerModel!!.defaultNote = ""
        val screen = checkout(app)
        screen.choose(row.first, row.second)
        var sheet: AlviBexSheet? = null
        // The sheet is a child fragment of the current screen and appears asynchronously, so the
        // wait polls until it exists and its list has bound the first card; returning earlier
        // would leave callers with no view holder to click.
        idleUntil {
            sheet = screen.screen().childFragmentManager.fragments.filterIsInstance<AlviBexSheet>().firstOrNull()
            sheet?.view?.findViewById<RecyclerView>(ViewIds.rvCards)?.findViewHolderForAdapterPosition(0) != null
        }
        return screen to sheet!!
    }

    /** Chooses the sheet's card at that position (the first by default), presses Pay and answers the CVV dialog. */
    private fun payWithSavedCard(screen: AppCompatActivity, sheet: AlviBexSheet, holderName: String? = null, position: Int = 0) {
        // The click goes to the card item inside the holder; the position must be bound, or the !!
        // throws.
        sheet.requireView().findViewById<RecyclerView>(ViewIds.rvCards).findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(ViewIds.clCardItem).performClick()
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        // Pay brings up a dialog asynchronously; the newest AlertDialog among those shown is taken
        // as the CVV dialog, since earlier dialogs stay in the shown list.
        idleUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        val cvv = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        cvv.findViewById<EditText>(ViewIds.etCvv)!!.setText("123")
        // The holder-name field is looked up with !!, so a name may only be passed when the dialog
        // shows that field.
        holderName?.let { cvv.findViewById<EditText>(ViewIds.etCardHolderName)!!.setText(it) }
        cvv.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Reads the newest request to the charge path; the body is cloned before readUtf8 because
     * reading drains the buffer, and one test may call this several times.
     */
    private fun lastCharge() = JsonParser.parseString(Backend.instance.requests.last { it.path!!.endsWith("/payments/charge") }.body.clone().readUtf8()).asJsonObject

    /**
     * A customer used where the chosen saved card is expected to ask for its holder's name.
     */
    private val customer3 = LaunchCustomerModel("Salma Fathy", "01555555555", "customer-3")

    @Test
    fun aSavedCardChosenFromTheSheetPaysAfterItsCvv() {
        val (screen, sheet) = savedCardsSheet()
        payWithSavedCard(screen, sheet)
        val receipt = screen.receipt()
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
        // The adapter's savedCard is the card the sheet click set, and its token, not a card
        // number, must be what the charge sends.
        val chosen = (screen.screen() as PaymentFragment).paymentAdapter!!.savedCard!!.token
        assertEquals(chosen, lastCharge().get("cardToken").asString)
    }

    @Test
    fun aCustomerWithATokenChoosesFromTheirSavedCardsOnTheCardAndInstallmentRows() {
        // Reads the tokens straight from the sheet's CardAdapter list, in display order.
        fun AlviBexSheet.tokens() = (requireView().findViewById<RecyclerView>(ViewIds.rvCards).adapter as CardAdapter).list.map { it.token }
        // The installment row is opened on its own fresh app first, and its list must match the
        // card row's, so both rows draw from the same saved cards.
        val installments = savedCardsSheet(token = true, row = "Pay in installments" to "Installment").second.tokens()
        val (screen, sheet) = savedCardsSheet(token = true)
        val tokens = sheet.tokens()
        assertTrue(tokens.contains("tok-5123-0008"))
        assertEquals(tokens, installments)
        // Choosing the last position shows that the charge follows the chosen card rather than
        // always the first.
        payWithSavedCard(screen, sheet, position = tokens.lastIndex)
        val receipt = screen.receipt()
        assertEquals(tokens.last(), lastCharge().get("cardToken").asString)
        assertTrue(receipt.findViewById<TextView>(ViewIds.tvOrderNumber).text.startsWith("9"))
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
    }

    @Test
    fun aSavedCardWithoutItsHoldersNameAsksForItAndNamesIt() {
        val (screen, sheet) = savedCardsSheet(customer3)
        payWithSavedCard(screen, sheet, holderName = "Salma Fathy")
        screen.receipt()
        // The name is sent to the card-holder-name endpoint with the card's token as accountId,
        // and it also goes in the charge.
        val named = Backend.instance.requests.last { it.path!!.contains("/card-holder-name") }
        assertEquals("tok-4222-2222", JsonParser.parseString(named.body.clone().readUtf8()).asJsonObject.get("accountId").asString)
        assertEquals("Salma Fathy", lastCharge().get("cardHolderName").asString)
    }

    @Test
    fun aNewCardFromTheSheetPaysAndIsSavedWhenAsked() {
        val (screen, first) = savedCardsSheet(customer3)
        // a saved card chosen first, then the sheet opened again for a new card
        first.requireView().findViewById<RecyclerView>(ViewIds.rvCards).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(ViewIds.clCardItem).performClick()
        // cardRow is a function so each call looks the row up again, since rows rebind after the
        // saved card is chosen and a View kept from before could be stale.
        fun cardRow() = screen.rows().firstOrNull { it.findViewById<TextView>(ViewIds.textView4)?.text == "Pay by card" }
        idleUntil { cardRow() != null }
        // Tapping the row's root opens a second sheet; the wait below skips the first sheet by
        // identity, since both may still sit in the fragment manager.
        cardRow()!!.findViewById<View>(ViewIds.llOptionRoot).performClick()
        var sheet: AlviBexSheet? = null
        idleUntil {
            sheet = screen.screen().childFragmentManager.fragments.filterIsInstance<AlviBexSheet>().lastOrNull { it !== first }
            sheet?.view != null
        }
        // Cancel on the saved-card sheet leads to the new-card form, another child fragment that
        // also appears asynchronously.
        sheet!!.requireView().findViewById<View>(ViewIds.tvChooseCardCancel).performClick()
        var form: CardDetailsSheet? = null
        idleUntil { form = screen.screen().childFragmentManager.fragments.filterIsInstance<CardDetailsSheet>().firstOrNull(); form?.view != null }
        val view = form!!.requireView()
        listOf(ViewIds.etCardNumber to "5555666677779999", ViewIds.etCardHolderName to "Salma Fathy", ViewIds.etExpiryDate to "12/30", ViewIds.etCvv to "123")
            .forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }
        view.findViewById<CheckBox>(ViewIds.cbSaveCard).isChecked = true
        // the system makes the sheet again after a rotation or a process restore
        screen.supportFragmentManager.fragmentFactory.instantiate(javaClass.classLoader!!, CardDetailsSheet::class.java.name)
        view.findViewById<View>(ViewIds.tvSubmit).performClick()
        // After submit the card row shows the new card by its last four digits; paying before that
        // would charge the earlier selection.
        idleUntil { cardRow()?.findViewById<TextView>(ViewIds.tvCardNumber)?.text?.endsWith("9999") == true }
        screen.pay()
        assertEquals("5555666677779999", lastCharge().get("cardNumber").asString)
        // With save checked, a POST to the cardToken path carrying the typed number must show up;
        // it is awaited since it may arrive after the charge.
        idleUntil { Backend.instance.requests.any { it.method == "POST" && it.path!!.endsWith("/cards/cardToken") && it.body.clone().readUtf8().contains("5555666677779999") } }
    }

    @Test
    fun aCardWithBankPlansPaysInInstallments_aCardWithoutIsWarned() {
        // The number is left empty here and typed below, once the row's installment adapter
        // exists.
        val screen = typedCard("", method = "Pay in installments" to "Installment")
        idleUntil { (screen.screen() as PaymentFragment).paymentAdapter?.installmentAdapter != null }
        val row = screen.rows().first { it.findViewById<TextView>(ViewIds.textView4)?.text == "Pay in installments" }
        row.findViewById<EditText>(ViewIds.etCardNumber).setText("4111111111111111")
        // The first number has no bank plans: the row shows its warning, and Pay stops with a
        // toast instead of charging.
        assertEquals(View.VISIBLE, row.findViewById<View>(ViewIds.tv_unsupported_installment_card_warning).visibility)
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        assertEquals("This card has no installment plans", ShadowToast.getTextOfLatestToast())

        row.findViewById<EditText>(ViewIds.etCardNumber).setText("5123450000000008")
        val plans = row.findViewById<RecyclerView>(ViewIds.recyclerView)
        // Plans load for the second number; the wait needs the list both visible and bound before
        // the first plan is picked.
        idleUntil { plans.visibility == View.VISIBLE && plans.findViewHolderForAdapterPosition(0) != null }
        plans.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.llRoot).performClick()
        idleUntil { screen.findViewById<View>(ViewIds.interestContainer).visibility == View.VISIBLE }
        // The total is read once the interest row is visible: 70.15 EGP with 6.1 EGP interest, and
        // the receipt must show both figures while the charge names plan 11.
        val total = screen.findViewById<TextView>(ViewIds.tvTotal).text.toString()
        val receipt = screen.pay()
        assertEquals(11, lastCharge().get("installmentPlanId").asInt)
        assertEquals("70.15 EGP", total)
        assertEquals(total, receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
        assertEquals("6.1 EGP", receipt.findViewById<TextView>(ViewIds.interestValue).text.toString())
    }

    /** The card form that address selection leads to, for customer-1's first address and its first courier. */
    private fun cardForm(app: ExampleMerchantActivity = merchantApp()): AppCompatActivity {
        val screen = app.open("select_address")
        val rows = screen.findViewById<RecyclerView>(ViewIds.rvSavedAddresses)
        idleUntil { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first address is picked, then the wait lasts until its courier list holds two
        // entries before the first courier is tapped.
        idleUntil { rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(ViewIds.llCouriers).childCount == 2 }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(ViewIds.llCouriers).getChildAt(0).performClick()
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        // Pay on this screen leads to the card form fragment, which the tests then fill through
        // confirm.
        idleUntil { screen.screen() is CardPaymentFragment }
        return screen
    }

    /**
     * Fills all four fields, with the confirmation CVV defaulting to the CVV so only the mismatch
     * case passes its own, then presses confirm.
     */
    private fun AppCompatActivity.confirm(number: String, expiry: String, cvv: String, confirmCvv: String = cvv) {
        listOf(ViewIds.etCardNumber to number, ViewIds.etExpiryDate to expiry, ViewIds.etCvv to cvv, ViewIds.etConfirmCvv to confirmCvv)
            .forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(ViewIds.btnConfirmPayment).performClick()
    }

    @Test
    fun theCardFormAfterAddressSelectionPaysWithTheCourier() {
        val screen = cardForm()
        screen.confirm("5555666677778888", "12/30", "123")
        val receipt = screen.receipt()
        assertTrue(receipt.findViewById<TextView>(ViewIds.tvOrderNumber).text.startsWith("9"))
        // 91.61 EGP is 30.00 above the 61.61 EGP card total of the checkout, with the courier
        // chosen in cardForm.
        assertEquals("91.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
        // The charge body names the card method and carries the chosen delivery type and shipping
        // address as nested objects.
        assertEquals("CARD", lastCharge().get("paymentMethod").asString)
        assertEquals("Standard", lastCharge().getAsJsonObject("selectedDeliveryType").get("name").asString)
        assertEquals("Cairo", lastCharge().getAsJsonObject("selectedShippingAddress").get("governorate").asString)
    }

    @Test
    fun aCardTheIssuerChecksGoesFromTheCardFormToTheThreeDSecurePage() {
        val screen = cardForm()
        screen.confirm("4000000000000002", "12/30", "123")
        screen.startedForResult(MigsAuthenticationActivity::class.java)
        // The number leads to the authentication activity, and the charge must also carry a
        // returnUrl.
        assertEquals("https://www.google.com", lastCharge().get("returnUrl").asString)
    }

    @Test
    fun theCardFormRefusesAWrongNumberExpiryOrCvv() {
        val screen = cardForm()
        // The charge count is taken before the loop so that at the end it shows none of the four
        // bad entries sent a charge.
        val charges = Backend.instance.requests.count { it.path!!.endsWith("/payments/charge") }
        // Each case breaks one rule: a four-digit number, month 13, a letter in the month, and a
        // CVV confirmation off by one digit, and each must give its own toast.
        for ((card, message) in listOf(listOf("4111", "12/30", "123", "123") to "Enter a valid card number",
                listOf("4111111111111111", "13/30", "123", "123") to "Enter a valid expiry date",
                listOf("4111111111111111", "1a/30", "123", "123") to "Enter a valid expiry date",
                listOf("4111111111111111", "12/30", "123", "124") to "Enter the CVV and its confirmation")) {
            screen.confirm(card[0], card[1], card[2], card[3])
            // A case only passes once its own message is the latest toast.
            idleUntil { ShadowToast.getTextOfLatestToast() == message }
        }
        assertEquals(charges, Backend.instance.requests.count { it.path!!.endsWith("/payments/charge") })
    }
}
