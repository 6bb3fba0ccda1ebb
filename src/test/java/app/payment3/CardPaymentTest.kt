package app.payment3

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.merchantApp
import app.model.ZaltevexLaunchModel
import app.payment.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    @Test
    fun aTypedCardPaysTheOrder() {
        val app = merchantApp()
        // the merchant takes the card on the payment screen rather than by saved-card token
        app.model = app.model.let { ZaltevexLaunchModel(it.launchCustomerModel, it.launchMerchantModel, it.chargeItems, payWithCardToken = false, apiPath = "api/") }
        val screen = checkout(app)
        screen.choose("Pay by card", "PayUsingCC")
        val row = screen.rows().first { it.findViewById<View>(ViewIds.etCardNumber) != null }
        row.findViewById<EditText>(ViewIds.etCardNumber).setText("4111111111111111")
        row.findViewById<EditText>(ViewIds.etCardHolderName).setText("Mona Adel")
        row.findViewById<EditText>(ViewIds.etExpiryDate).setText("12/30")
        row.findViewById<EditText>(ViewIds.etCvv).setText("123")
        val receipt = screen.pay()
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
    }
}
