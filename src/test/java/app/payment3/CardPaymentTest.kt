package app.payment3

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.idleUntil
import app.merchantApp
import app.model.ZaltevexLaunchModel
import app.open
import app.payment.ViewIds
import app.screen
import com.zaltevex.fawrypay.ui.activities.receipt_activity.ReceiptActivity
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    @Test
    fun aTypedCardPaysTheOrder() {
        val app = merchantApp()
        // the merchant takes the card on the payment screen rather than by saved-card token
        app.model = app.model.let { ZaltevexLaunchModel(it.launchCustomerModel, it.launchMerchantModel, it.chargeItems, payWithCardToken = false, apiPath = "api/") }
        val screen = app.open("payment")
        val list = { screen.findViewById<RecyclerView>(ViewIds.rvChoosePayment) }
        idleUntil { list()?.findViewHolderForAdapterPosition(1) != null }
        val card = (0 until list().adapter!!.itemCount).mapNotNull { list().findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<TextView>(ViewIds.textView4)?.text == "Pay by card" }
        card.findViewById<View>(ViewIds.llOptionRoot).performClick()
        idleUntil { (screen.screen() as PaymentFragment).selectedPaymentMethod?.code == "PayUsingCC" }
        val row = (0 until list().adapter!!.itemCount).mapNotNull { list().findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<View>(ViewIds.etCardNumber) != null }
        row.findViewById<EditText>(ViewIds.etCardNumber).setText("4111111111111111")
        row.findViewById<EditText>(ViewIds.etCardHolderName).setText("Mona Adel")
        row.findViewById<EditText>(ViewIds.etExpiryDate).setText("12/30")
        row.findViewById<EditText>(ViewIds.etCvv).setText("123")
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        var started: Intent? = null
        idleUntil {
            started = shadowOf(screen).nextStartedActivityForResult?.intent
            started?.component?.className == ReceiptActivity::class.java.name
        }
        val receipt = Robolectric.buildActivity(ReceiptActivity::class.java, started).setup().get()
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
    }
}
