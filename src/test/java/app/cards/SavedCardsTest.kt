/*
 * Drives the saved-card list, the add-card form, card tokenization and the anonymous card form
 * under Robolectric, mostly through the example merchant app. Each test builds a fresh app with
 * `app`, opens a screen by its button name, then polls with `idleUntil`, because list loads,
 * fragment switches and some toasts arrive asynchronously. `fill` types a whole card form and
 * submits it, so a test reads the outcome from the latest toast, the next fragment or the messages
 * the merchant received. The customer number picks which saved cards the backend reports: customer
 * 1 shows two cards and customer 2 starts with none.
 */
package app.cards

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.idleUntil
import app.merchantApp
import app.merchant.DeleteBottomSheet
import app.model.CardDetails
import app.model.LaunchCustomerModel
import app.open
import app.payment.ColorRes
import app.payment.PaymentLauncher
import app.payment.ViewIds
import app.screen
import app.startedForResult
import com.google.gson.Gson
import com.zaltevex.fawrypay.ui.activities.MigsAuthenticationActivity
import com.zaltevex.fawrypay.ui.activities.add_anonymous_card_activity.AddAnonymousCardActivity
import com.zaltevex.fawrypay.ui.manage_cards_module.add_card_frag.AddCardDetailsFragment
import com.zaltevex.fawrypay.ui.manage_cards_module.card_list_frag.CardListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SavedCardsTest {
    /** The example merchant app with the stand-in's customer 2 (no saved cards) unless told otherwise. */
    private fun app(customer: Int = 2, token: String = "customer-$customer-token") = merchantApp().apply {
        // The mobile ends in the customer digit and the token lands in defaultNote, so customer 2
        // gives 01122334452 and customer-2-token; passing any other token, as the session test
        // does, makes the backend refuse the customer.
        model.launchCustomerModel = LaunchCustomerModel("Customer $customer", "0112233445$customer", "customer-$customer").apply { defaultNote = token }
    }

    /**
     * Rows appear only after the adapter is filled asynchronously, so callers wait for a view
     * holder before reading one.
     */
    private fun AppCompatActivity.cards(): RecyclerView = findViewById(ViewIds.rvCards)

    /**
     * confirmCvv defaults to cvv, so only the mismatch case passes a different value; the holder
     * name is the same for every test.
     */
    private fun AppCompatActivity.fill(number: String, expiry: String, cvv: String, confirmCvv: String = cvv) {
        findViewById<EditText>(ViewIds.etCardNumber).setText(number)
        findViewById<EditText>(ViewIds.etCardHolderName).setText("Omar Farouk")
        findViewById<EditText>(ViewIds.etExpiryDate).setText(expiry)
        findViewById<EditText>(ViewIds.etCvv).setText(cvv)
        findViewById<EditText>(ViewIds.etConfirmCvv).setText(confirmCvv)
        // Reading agreeToAllTerms first means a second fill on the same open form does not click
        // the agree control again once the terms are already accepted.
        if (!(screen() as AddCardDetailsFragment).agreeToAllTerms) findViewById<View>(ViewIds.ivAgree).performClick()
        findViewById<View>(ViewIds.btnConfirmPayment).performClick()
    }

    @Test
    fun manageCardsListsTheCustomersCards() {
        val screen = app(1).open("cards")
        // Waiting for position 1 ensures both of customer 1's rows are bound before row 0 is read.
        idleUntil { screen.cards().findViewHolderForAdapterPosition(1) != null }
        val row = screen.cards().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("xxx-0008", row.findViewById<TextView>(ViewIds.tvCardNumber).text.toString())
        assertEquals("Mona Adel", row.findViewById<TextView>(ViewIds.tv_card_holder).text.toString())
        // createdFromResId compares the resource the brand drawable was built from, so the icon is
        // checked without comparing bitmaps.
        assertEquals(ColorRes.mastercardicon, shadowOf(row.findViewById<ImageView>(ViewIds.ivCardBrand).drawable).createdFromResId)
    }

    @Test
    fun addingACardStoresItAndTheListShowsIt() {
        val screen = app().open("cards")
        screen.findViewById<View>(ViewIds.addCard).performClick()
        idleUntil { screen.screen() is AddCardDetailsFragment }
        val number = screen.findViewById<EditText>(ViewIds.etCardNumber)
        number.setText("5555444433331111")
        // The field regroups the sixteen digits in fours as they are typed.
        assertEquals("5555 4444 3333 1111", number.text.toString())

        // A confirmation of 321 against 123 stops submission at the CVV check with a toast; the
        // rest of the form stays filled, so only the confirmation is corrected before confirm is
        // pressed again.
        screen.fill("5555444433331111", "12/30", "123", "321")
        assertEquals("The CVV and its confirmation differ", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(ViewIds.etConfirmCvv).setText("123")
        screen.findViewById<View>(ViewIds.btnConfirmPayment).performClick()
        // On success the form returns to the list fragment, whose cards must include one ending in
        // 1111.
        idleUntil { (screen.screen() as? CardListFragment)?.cards?.any { it.lastFourDigits == "1111" } == true }
    }

    @Test
    fun theCardFormRefusesWhatTheBackEndWouldNot() {
        val screen = app().open("cards")
        screen.findViewById<View>(ViewIds.addCard).performClick()
        idleUntil { screen.screen() is AddCardDetailsFragment }
        // Every fill reuses the form that is already open; the two bad numbers (fifteen digits,
        // then digits broken by a dash) are refused at once with a toast.
        screen.fill("555544443333111", "12/30", "123")
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast())
        screen.fill("5555-4444333311", "12/30", "123")
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast())
        // The expiry messages are awaited rather than asserted at once: 1a/30 must give the
        // invalid-date text and 01/20 the expired text.
        screen.fill("5555444433331111", "1a/30", "123")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Enter a valid expiry date" }
        screen.fill("5555444433331111", "01/20", "123")
        idleUntil { ShadowToast.getTextOfLatestToast() == "The card has expired" }
    }

    @Test
    fun cardsWithTheNoCvvPrefixAreAddedWithoutOne() {
        val screen = app(3).open("cards")
        screen.findViewById<View>(ViewIds.addCard).performClick()
        idleUntil { screen.screen() is AddCardDetailsFragment }
        // The number carries the no-CVV prefix, so the CVV field is hidden, the empty value still
        // submits, and the test waits for the list to show the new row.
        screen.fill("9818001234567890", "12/30", "")
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.etCvv).visibility)
        idleUntil { screen.screen() is CardListFragment && screen.cards().findViewHolderForAdapterPosition(0) != null }
    }

    @Test
    fun swipingACardAndConfirmingDeletesIt_cancellingKeepsIt() {
        val screen = app(1).open("cards")
        idleUntil { screen.cards().findViewHolderForAdapterPosition(1) != null }
        // Fakes a left swipe on one row and returns the delete confirmation sheet that the current
        // fragment adds as a child.
        fun swipe(position: Int): DeleteBottomSheet {
            // Among the list's decorations the last ItemTouchHelper is taken, which is the most
            // recently added one.
            val helper = (0 until screen.cards().itemDecorationCount).map { screen.cards().getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().last()
            // The swipe callback sits in a private field, so reflection reads it and onSwiped is
            // called directly instead of simulating touch events.
            val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
            callback.onSwiped(screen.cards().findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
            var sheet: DeleteBottomSheet? = null
            // The sheet is polled until its view exists, so requireView on the result cannot
            // throw.
            idleUntil { sheet = screen.screen().childFragmentManager.fragments.filterIsInstance<DeleteBottomSheet>().firstOrNull(); sheet?.view != null }
            return sheet!!
        }
        // Closing the sheet must keep both rows and send no DELETE request to the backend.
        swipe(1).requireView().findViewById<View>(ViewIds.ivClose).performClick()
        assertEquals(2, screen.cards().adapter!!.itemCount)
        assertFalse(Backend.instance.requests.any { it.method == "DELETE" })

        // Confirming removes the row, and the last request must carry the swiped card's token as
        // its cardToken query parameter.
        swipe(1).requireView().findViewById<View>(ViewIds.tvConfirm).performClick()
        idleUntil { screen.cards().adapter!!.itemCount == 1 }
        assertTrue(Backend.instance.requests.last().requestUrl!!.queryParameter("cardToken") == "tok-4111-1111")
    }

    @Test
    fun aWrongTokenEndsTheSession() {
        // With a token the backend refuses, opening the list finishes the activity with the expiry
        // toast and the launcher forgets its current screen.
        val app = app(token = "stolen-token")
        val screen = app.open("cards")
        idleUntil { screen.isFinishing }
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast())
        assertNull(PaymentLauncher.screen)
    }

    @Test
    fun cardTokenizationHandsTheCardToTheMerchant_afterTheThreeDSecurePageWhenAsked() {
        val plain = app()
        var screen = plain.open("card_tokenization")
        // This card needs no extra step, so the screen finishes at once and the merchant's
        // onSuccess message holds the card, starting with its first six digits 555566.
        screen.fill("5555666677778888", "12/30", "123")
        idleUntil { screen.isFinishing }
        assertTrue(plain.received.last().startsWith("onSuccess: success {\"card\":{\"firstSixDigits\":\"555566\""))

        val secure = app()
        screen = secure.open("card_tokenization")
        // This card number makes the flow start the authentication page for a result instead of
        // finishing.
        screen.fill("4000001234567899", "12/30", "123")
        val started = screen.startedForResult(MigsAuthenticationActivity::class.java)
        val page = Robolectric.buildActivity(MigsAuthenticationActivity::class.java, started).setup().get()
        val webView = page.findViewById<WebView>(ViewIds.web_view)
        // The page at REQUEST_URL is fetched and the redirect target is cut out of it, from after
        // url= up to the next quote.
        val redirect = URL(started.getStringExtra("REQUEST_URL")).readText().substringAfter("url=").substringBefore("\"")
        // true means the WebView client took over the redirect instead of loading it, and doing so
        // finishes the page with a result.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        assertTrue(page.isFinishing)
        // The page was built as a separate activity, so its result code and intent are handed back
        // to the tokenization screen by hand.
        shadowOf(screen).receiveResult(started, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // Only after that result does the merchant get the card with its last four digits and
        // token.
        assertTrue(secure.received.last().startsWith("onSuccess: success {\"card\":{\"lastFourDigits\":\"7899\",\"token\":\"tok-4000-7899"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAnonymousCardFormReturnsTheCard() {
        val form = Robolectric.buildActivity(AddAnonymousCardActivity::class.java).setup().get()
        // Submitting the empty form fails on the card number first.
        form.findViewById<View>(ViewIds.submitButton).performClick()
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(ViewIds.cardNumberInput).setText("5123450000000008")
        form.findViewById<EditText>(ViewIds.cardHolderInput).setText("Mona Adel")
        listOf(ViewIds.cvvInput, ViewIds.cvvConfirmationInput).forEach { form.findViewById<EditText>(it).setText("321") }
        val expiry = form.findViewById<EditText>(ViewIds.expiryDateInput)
        // The expiry is typed in pieces; the field adds the slash after the month itself, so 1, 2
        // and 30 end up as 12/30.
        expiry.setText("")
        expiry.setText("1")
        expiry.append("2")
        expiry.append("30")
        assertEquals("12/30", expiry.text.toString())
        form.findViewById<View>(ViewIds.submitButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The card comes back as JSON under card_data, with the expiry split into month 12 and
        // year 30.
        val card = Gson().fromJson(shadowOf(form).resultIntent.getStringExtra("card_data"), CardDetails::class.java)
        assertEquals(listOf("5123450000000008", "Mona Adel", "12", "30", "321"),
            listOf(card.cardNumber, card.cardHolderName, card.cardExpiryMonth, card.cardExpiryYear, card.cvv))
    }
}
