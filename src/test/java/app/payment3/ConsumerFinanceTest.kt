/*
 * Walks the checkout's consumer-finance methods end to end: entering the customer's number or
 * credentials, choosing a plan, getting a one-time code from the test Backend and confirming it
 * into a charge. payWith sets up a merchant launch and presses Pay on the chosen row, and the
 * helpers then type, tap and wait on the fragment that follows. Codes come from
 * Backend.codeSentTo, keyed by order id or by phone. Recorded request bodies let the tests check
 * tenure, amounts and the code sent. Several tests go back a step to check that an earlier result
 * is not paid or applied a second time.
 */
package app.payment3

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.idleUntil
import app.merchantApp
import app.model.FormTexts
import app.model.ZaltevexLaunchModel
import app.open
import app.payment.ViewIds
import app.screen
import app.startedForResult
import com.google.gson.JsonParser
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.ForsaOTPFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.ForsaPlansFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.SoholaPlansFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.ValuCustomerNumberFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.ValuOTPFragment
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.ValuPlansFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConsumerFinanceTest {
    /**
     * The number the backend accepts as a customer; the refusal test uses a different one.
     */
    private val phone = "01012345678"

    /** The checkout of a merchant that sells on ValU, Forsa and Souhoola, with that row chosen and paid. */
    private fun payWith(name: String, code: String): AppCompatActivity {
        val app = merchantApp()
        // Only the merchant texts change, while customer, items and the api path of the current
        // model are kept.
        app.model = ZaltevexLaunchModel(app.model.launchCustomerModel, FormTexts("MERCHANT-3003", "order-3", "merchant-3003-secure-key"),
            app.model.chargeItems, apiPath = app.model.apiPath)
        val screen = checkout(app)
        screen.choose(name, code)
        // Returns right after Pay, before the next screen loads, so each test waits for its first
        // field.
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        return screen
    }

    private fun AppCompatActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun AppCompatActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun AppCompatActivity.chooseRow(list: Int, position: Int) {
        // Waits for the position to be bound before clicking it.
        idleUntil { findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position) != null }
        findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
    /**
     * The body is cloned so a later read of the same request still finds it.
     */
    private fun lastBody(path: String) = JsonParser.parseString(Backend.instance.requests.last { it.path!!.endsWith(path) }.body.clone().readUtf8()).asJsonObject
    /**
     * Counts every charge request so far; tests compare counts before and after to show no charge
     * was sent.
     */
    private fun charges() = Backend.instance.requests.count { it.path!!.endsWith("payments/charge") }
    /**
     * Waits until the newest toast reads exactly text.
     */
    private fun toastShown(text: String) = idleUntil { ShadowToast.getTextOfLatestToast()?.toString() == text }

    /** From the plans of a ValU or Souhoola screen: the second tenure, Continue, then the code sent for its order. */
    private fun AppCompatActivity.takeSecondTenure(): String {
        // Position 1 is the second tenure, which must be 12 in the verify request; that request
        // has to be the latest before its body is read, and the code is looked up by its orderId.
        chooseRow(ViewIds.value_installments_recycler, 1)
        tap(ViewIds.btnContinue)
        idleUntil { Backend.instance.requests.last().path!!.endsWith("valU/customers/verify") }
        val order = lastBody("valU/customers/verify").getAsJsonObject("valUCustomerVerificationRequest")
        assertEquals(12, order.get("tenure").asInt)
        return Backend.instance.codeSentTo(order.get("orderId").asString)!!
    }

    @Test
    fun valuChecksTheCustomerShowsTheTenuresAndPaysWithTheCodeSent() {
        val screen = payWith("ValU", "VALU")
        // The customer-number screen comes up asynchronously after Pay.
        idleUntil { screen.findViewById<View>(ViewIds.editText_value_customer_mobile) != null }
        screen.type(ViewIds.editText_value_customer_mobile, phone)
        screen.tap(ViewIds.textView_continue)
        idleUntil { screen.screen() is ValuPlansFragment }
        val code = screen.takeSecondTenure()
        assertTrue(screen.screen() is ValuOTPFragment)
        screen.type(ViewIds.otpView, code)
        screen.tap(ViewIds.tvConfirm)
        val receipt = screen.startedForResult(ReceiptActivity::class.java)
        // The receipt data must mark the order paid, and the charge sends the very code the
        // backend issued.
        assertTrue(receipt.getStringExtra("data")!!.contains("\"PAID\""))
        assertEquals(code, lastBody("payments/charge").getAsJsonObject("valUBillData").get("otpValue").asString)

        // back to the plans and on to a new code: the paid order is neither paid nor shown again
        val charged = charges()
        // Going back from the paid order through a new tenure must not charge again;
        // generateSequence drains every queued started activity, and none may be a receipt.
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.screen() is ValuPlansFragment }
        screen.takeSecondTenure()
        assertTrue(screen.screen() is ValuOTPFragment)
        assertEquals(charged, charges())
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivityForResult }.none { it.intent.component?.className == ReceiptActivity::class.java.name })
    }

    @Test
    fun backFromTheValuScreenAfterTheLoginReturnsToTheCheckoutWherePayOpensItAgain() {
        val app = merchantApp()
        app.model = ZaltevexLaunchModel(app.model.launchCustomerModel, FormTexts("MERCHANT-3003", "order-3", "merchant-3003-secure-key"),
            app.model.chargeItems, skipLogin = false, apiPath = app.model.apiPath)
        val screen = app.open("payment")
        screen.type(ViewIds.mobileEt, phone)
        screen.type(ViewIds.emailEt, "mona@example.com")
        screen.tap(ViewIds.continueBtn)
        idleUntil { screen.screen() is PaymentFragment && screen.findViewById<RecyclerView>(ViewIds.rvChoosePayment)?.findViewHolderForAdapterPosition(0) != null }
        screen.choose("ValU", "VALU")
        screen.tap(ViewIds.btnPay)
        idleUntil { screen.screen() is ValuCustomerNumberFragment }
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.screen() is PaymentFragment }
        // Back from the number screen returns to the checkout without telling the merchant of a
        // cancellation.
        assertTrue(app.received.none { it.contains("Cancelled") })
        // The list must rebind before choose can find the row, and Pay must open the number screen
        // again.
        idleUntil { screen.findViewById<RecyclerView>(ViewIds.rvChoosePayment)?.findViewHolderForAdapterPosition(0) != null }
        screen.choose("ValU", "VALU")
        screen.tap(ViewIds.btnPay)
        idleUntil { screen.screen() is ValuCustomerNumberFragment }
    }

    @Test
    fun valuRefusesAStrangerAsksThePlansAgainForNewAmountsAndRefusesAWrongCode() {
        val screen = payWith("ValU", "VALU")
        idleUntil { screen.findViewById<View>(ViewIds.editText_value_customer_mobile) != null }
        screen.type(ViewIds.editText_value_customer_mobile, "01099990000")
        screen.tap(ViewIds.textView_continue)
        // The stranger's number is refused with the backend's status and message.
        toastShown("200 Not a ValU customer")
        screen.type(ViewIds.editText_value_customer_mobile, phone)
        screen.tap(ViewIds.textView_continue)
        idleUntil { screen.screen() is ValuPlansFragment }
        // back on the number screen, the customer's earlier check does not send them on again
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.screen() is ValuCustomerNumberFragment }
        // The looper is drained so any pending move forward would already have run; the screen
        // must still be the number screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.screen() is ValuCustomerNumberFragment)
        screen.tap(ViewIds.textView_continue)
        idleUntil { screen.screen() is ValuPlansFragment }
        val cashback = screen.findViewById<EditText>(ViewIds.editText_cashback_amount)
        val plans = screen.findViewById<RecyclerView>(ViewIds.value_installments_recycler)
        // firstEmi reads the first plan's amount so a refreshed plan list can be told from the
        // first one.
        fun firstEmi() = plans.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(ViewIds.tvAmount)?.text?.toString()
        idleUntil { firstEmi() != null }
        val shown = firstEmi()
        cashback.requestFocus()
        cashback.setText(".")
        // A lone dot is no amount, so Continue is refused with a toast.
        screen.tap(ViewIds.btnContinue)
        assertTrue(ShadowToast.showedToast("Enter the cashback amount"))
        cashback.requestFocus()
        cashback.setText("10")
        screen.tap(ViewIds.btnContinue)
        // A cashback of 10 makes Continue ask for the plans again: a toast asks to confirm, the
        // first amount must change, and the plans request carries cashbackAmount 10.
        toastShown("Please confirm the updated values")
        idleUntil { firstEmi().let { it != null && it != shown } }
        assertEquals(10.0, lastBody("valU/installment-plans").getAsJsonObject("inquiryRequestModel").getAsJsonArray("productList")[0].asJsonObject.get("cashbackAmount").asDouble, 0.0)
        screen.takeSecondTenure()
        val verification = lastBody("valU/customers/verify").getAsJsonObject("valUCustomerVerificationRequest")
        // The 61.00 EGP subtotal splits into 51 financed plus 10 cashback, with toUAmount 0.
        assertEquals(listOf(51.0, 10.0, 0.0), listOf("financedAmount", "cashbackAmount", "toUAmount").map { verification.get(it).asDouble })
        screen.tap(ViewIds.tvResendCode)
        toastShown("The code was sent again")
        val order = lastBody("valU/customers/verify").getAsJsonObject("valUCustomerVerificationRequest").get("orderId").asString
        val charged = charges()
        // The typed code is picked to differ from the one sent, whichever that is; it is refused,
        // no charge follows, and the sent code remains.
        screen.type(ViewIds.otpView, if (Backend.instance.codeSentTo(order) == "000000") "111111" else "000000")
        screen.tap(ViewIds.tvConfirm)
        toastShown("Wrong code")
        assertEquals(charged, charges())
        assertTrue(Backend.instance.codeSentTo(order) != null)
    }

    @Test
    fun forsaListsThePlansOpensTheChosenOneAndPaysWithItsCode() {
        val screen = payWith("Forsa", "Forsa")
        idleUntil { screen.findViewById<View>(ViewIds.submitBtn) != null }
        screen.type(ViewIds.editText_value_customer_mobile, phone)
        screen.tap(ViewIds.submitBtn)
        idleUntil { screen.screen() is ForsaPlansFragment }
        screen.tap(ViewIds.btnContinue)
        // Continue with no plan chosen is refused.
        toastShown("Please select a plan")
        screen.chooseRow(ViewIds.recycler_child, 0)
        screen.tap(ViewIds.btnContinue)
        // Unlike the other flows, the code here is looked up by the phone, and the plans request
        // must carry paymentId 31.
        idleUntil { screen.screen() is ForsaOTPFragment && Backend.instance.codeSentTo(phone) != null }
        assertEquals("31", lastBody("forsa/installment-plans").get("paymentId").asString)
        screen.type(ViewIds.otpView, Backend.instance.codeSentTo(phone)!!)
        screen.tap(ViewIds.confirmBtn)
        val receipt = screen.startedForResult(ReceiptActivity::class.java)
        // The receipt data must name the method.
        assertTrue(receipt.getStringExtra("data")!!.contains("\"Forsa\""))
    }

    @Test
    fun souhoolaSignsInWithAMaskedPasswordAndPaysItsTenure() {
        val screen = payWith("Souhoola", "SOUHOOLA")
        idleUntil { screen.findViewById<View>(ViewIds.BTN_SUBMIT) != null }
        val password = screen.findViewById<EditText>(ViewIds.ET_SOHOLA_PASSWORD)
        screen.type(ViewIds.ET_SOHOLA_PHONE, phone)
        screen.type(ViewIds.ET_SOHOLA_PASSWORD, "wrong")
        val masked = password.transformationMethod.getTransformation(password.text, password)
        // The field's transformation shows the five typed characters as five asterisks.
        assertEquals("*****", String(CharArray(masked.length) { masked[it] }))
        screen.tap(ViewIds.BTN_SUBMIT)
        // Wrong credentials give a 401 toast, and the screen stays for another try.
        toastShown("401 Wrong phone or password")
        screen.type(ViewIds.ET_SOHOLA_PASSWORD, "souhoola-pass")
        screen.tap(ViewIds.BTN_SUBMIT)
        idleUntil { screen.screen() is SoholaPlansFragment }
        // This plans screen shares the list id and verify call with the first flow, so
        // takeSecondTenure serves both.
        val code = screen.takeSecondTenure()
        screen.type(ViewIds.otpView, code)
        screen.tap(ViewIds.btnVerifyOtp)
        val receipt = screen.startedForResult(ReceiptActivity::class.java)
        assertTrue(receipt.getStringExtra("data")!!.contains("\"PAID\""))
    }
}
