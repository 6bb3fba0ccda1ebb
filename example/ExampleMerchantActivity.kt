/*
 * Builds a merchant app with one button per public PaymentLauncher start call, each passing the
 * same language, back-end base URL, launch model and callback. onCreate adds the fixed payment and
 * cards buttons, then one for each PaymentScreen value. The click lambdas read model only when
 * pressed, so a test can replace it after setup. The callback executes each PaymentAction at once
 * and records every other call through say, so received holds the calls in the order they arrived.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import app.callback.AnalyticsLogger
import app.callback.PaymentAction
import app.model.FormTexts
import app.model.BillLineItem
import app.model.LabelledItem
import app.model.LaunchCustomerModel
import app.model.ZaltevexLaunchModel
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.PaymentScreen

/**
 * A merchant's app: one button per public start call, and a callback that prints what it
 * receives. The base URL of the back end comes in the intent's "baseUrl" extra.
 */
class ExampleMerchantActivity : Activity() {

    /** What the callback received, one line a call. */
    val received = mutableListOf<String>()

    /** The launch model the buttons pass; a test may change it first. */
    var model = launchModel()

    /**
     * Prints with a "callback " prefix for the console and appends the bare line to received,
     * where a test can read it afterwards.
     */
    private fun say(line: String) {
        println("callback $line")
        received += line
    }

    /** Prints each call; a start runs its action at once. */
    val callback = object : AnalyticsLogger {
        override fun logMessage(message: String) = say("logMessage: $message")
        // Executing inside startAction opens the screen right away; an implementation that kept
        // the action and never called execute would open nothing.
        override fun startAction(action: PaymentAction) = action.execute()
        override fun onSuccess() = say("onSuccess: screen opened")
        override fun onSuccess(message: String, data: Any?) = say("onSuccess: $message $data")
        override fun onError(message: String) = say("onError: $message")
        override fun onFailure(message: String) = say("onFailure: $message")
        override fun onPaymentResult(message: String, data: Any?) = say("onPaymentResult: $message $data")
        override fun onFinish(message: String) = say("onFinish: $message")
        override fun onFinishWithData(message: String, data: Any?) = say("onFinishWithData: $message $data")
        override fun onResult(message: String, data: Any?) = say("onResult: $message $data")
        override fun onClosed(message: String) = say("onClosed: $message")
        override fun logEvent(event: String) = say("logEvent: $event")
        override fun logEvent(event: String, data: Any?) = say("logEvent: $event $data")
        override fun logResult(message: String) = say("logResult: $message")
        override fun logPaymentResult(message: String, data: Any?) = say("logPaymentResult: $message $data")
        override fun log(message: String) = say("log: $message")
        override fun log(message: String, data: Any?) = say("log: $message $data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the intent has no "baseUrl" extra; it is passed on to every start call as it
        // is.
        val baseUrl = intent.getStringExtra("baseUrl")
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Adds a button labelled name whose click runs start; ExampleRun finds the button to press
        // by this exact label.
        fun button(name: String, start: () -> Unit) = buttons.addView(Button(this).apply {
            text = name
            setOnClickListener { start() }
        })
        val language = PaymentLauncher.Language.ENGLISH
        button("payment") { PaymentLauncher.startPayment(this, language, baseUrl, model, callback) }
        button("cards") { PaymentLauncher.startManageCards(this, language, baseUrl, model, callback) }
        // Each screen's button is labelled with its constant's name in lower case, which is the
        // value ExampleRun's "button" property must give to press it.
        for (screen in PaymentScreen.values()) {
            button(screen.name.lowercase()) { PaymentLauncher.startScreen(screen, this, language, baseUrl, model, callback) }
        }
        setContentView(buttons)
    }

    /** The merchant, its customer and two items of the order. */
    fun launchModel() = ZaltevexLaunchModel(
        launchCustomerModel = LaunchCustomerModel("Mona Adel", "01012345678", "customer-1", "mona@example.com")
            .apply { defaultNote = "customer-1-token" },
        launchMerchantModel = FormTexts("MERCHANT-1001", "order-1", "merchant-1001-secure-key"),
        chargeItems = arrayListOf<LabelledItem>(
            BillLineItem(itemId = "SKU-1", description = "Coffee beans", quantity = "2", price = "25.50"),
            BillLineItem(itemId = "SKU-2", description = "Filter papers", quantity = "1", price = "10"),
        ),
        apiPath = "api/",
    )
}
