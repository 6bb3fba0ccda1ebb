package app.payment3

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.alvibex.AlviBexSheet
import app.idleUntil
import app.merchantApp
import app.model.ZaltevexLaunchModel
import app.payment.ViewIds
import app.screen
import com.google.gson.JsonParser
import com.zaltevex.fawrypay.ui.payment_module.payment_frag.PaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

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

    @Test
    fun aSavedCardChosenFromTheSheetPaysAfterItsCvv() {
        val app = merchantApp()
        // without the customer's token the payment screen asks for the saved cards by signed profile id
        app.model.launchCustomerModel!!.defaultNote = ""
        val screen = checkout(app)
        screen.choose("Pay by card", "PayUsingCC")
        var sheet: AlviBexSheet? = null
        idleUntil {
            sheet = screen.screen().childFragmentManager.fragments.filterIsInstance<AlviBexSheet>().firstOrNull()
            sheet?.view?.findViewById<RecyclerView>(ViewIds.rvCards)?.findViewHolderForAdapterPosition(0) != null
        }
        val cards = sheet!!.requireView().findViewById<RecyclerView>(ViewIds.rvCards)
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.clCardItem).performClick()
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        idleUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        val cvv = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        cvv.findViewById<EditText>(ViewIds.etCvv)!!.setText("123")
        cvv.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val receipt = screen.receipt()
        assertEquals("61.61 EGP", receipt.findViewById<TextView>(ViewIds.tvTotal).text.toString())
        val charge = Backend.instance.requests.last { it.path!!.endsWith("/payments/charge") }
        val chosen = (screen.screen() as PaymentFragment).paymentAdapter!!.savedCard!!.token
        assertEquals(chosen, JsonParser.parseString(charge.body.clone().readUtf8()).asJsonObject.get("cardToken").asString)
    }
}
