/*
 * Builds a bill upload request from the payment launcher's current launch model, sends it, and
 * reports the outcome through live data. uploadBill calls uploadBillExtended to assemble the
 * payload. It then runs the API call on an IO thread and posts loading, success or an error to
 * uploadLiveData. The companion object holds state that every instance shares: the pending payment
 * method, the bill details and a cart of fee items. setUploadData or resetUpload must run before a
 * bill is built, because the payment method is read from that shared state, and onCheckoutSuccess
 * clears all three values.
 */
package app.merchant

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import app.disposable.addTo
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.BillData
import app.model.BillDetails
import app.model.BillLineItem
import app.model.BillRequestDataModel
import app.model.FeeSummary
import app.model.ItemCollection
import app.model.PaymentMethod
import app.model.PaymentRequest2
import app.model.SimpleResponse
import app.model.StatusResponse
import app.model.WalletLookup
import app.payment.PaymentLauncher
import app.payment.util.PaymentUtils
import app.payment.util.Resource
import app.di.SdkInitializer
import model.AnalyticsEvent

class BillViewModel : BaseViewModel() {

    private var disposables = CompositeDisposable()

    val billLiveData = MutableLiveData<Resource<BillDetails>>()

    val uploadLiveData = MutableLiveData<Resource<StatusResponse>>()

    val costLiveData = MutableLiveData<Resource<SimpleResponse>>()

    /**
     * Assembles the request without sending it. messageCode goes into the request as given, and
     * uploadBill passes "BillUploadRq".
     */
    fun uploadBillExtended(messageCode: String): BillRequestDataModel {
        val uploadBillRequest = PaymentRequest2(
            PaymentLauncher.instance.launchModel?.launchMerchantModel?.header.toString(),
            messageCode
        )

        val lineItems = ArrayList<BillLineItem>()
        // Each charge item of the launch model becomes one line item, in the same order.
        // chargeItems must not be null, or the !! throws. A non-null icon becomes the price after
        // digit conversion; otherwise the price stays null.
        PaymentLauncher.instance.launchModel?.chargeItems!!.forEach { item ->
            lineItems.add(
                BillLineItem(
                    itemId = item.code,
                    itemSKU = item.url,
                    description = item.label,
                    quantity = item.label,
                    price =
                        if (item.icon != null)
                            PaymentUtils.instance.toWesternDigits(item.icon!!)
                        else
                            null,
                    weight = item.color, reservationCodes = item.options, earningRuleId = item.reference,
                    addons = item.children
                )
            )
        }
        val billData = BillData(lineItems)
        // Reads the companion's shared payment method, so this is null unless setUploadData or
        // resetUpload ran first.
        billData.paymentMethod = pendingUpload
        billData.merchantRefNum = PaymentLauncher.instance.launchModel?.launchMerchantModel?.footer
        // The currency code is fixed, whatever the launch model holds.
        billData.currencyCode = "EGP"
        // Two decimals with Latin digits and a decimal point, e.g. a total of 150.5 becomes "150.50".
        billData.totalAmount = PaymentUtils.instance.toWesternDigits(String.format("%.2f", PaymentUtils.instance.calculateTotal()))

        // The merchant header serves both as the request's first constructor value and as the
        // sender code.
        uploadBillRequest.setSenderCode(PaymentLauncher.instance.launchModel?.launchMerchantModel?.header)
        // The receiver code is a fixed value and does not come from the launch model.
        uploadBillRequest.setReceiverCode(
            "ZALTEVEX")
        uploadBillRequest.billData = billData
        // Customer data is the email and mobile of the launch customer model, either of which may
        // be null here.
        uploadBillRequest.customerData = WalletLookup(
            PaymentLauncher.instance.launchModel?.launchCustomerModel?.customerEmail,
            PaymentLauncher.instance.launchModel?.launchCustomerModel?.customerMobile
        )

        return uploadBillRequest
    }

    fun uploadBill() {
        // Loading is posted before the payload is built, so observers see it while the request is
        // assembled on the calling thread.
        uploadLiveData.postValue(Resource.loading(null))
        val payload: BillRequestDataModel =
            uploadBillExtended("BillUploadRq")

        // The request runs on an IO thread and both callbacks run on the main thread. The
        // subscription is kept in disposables.
        val disposable = apiHelper.makeBillUpload(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Consumer<StatusResponse> {
                            override fun accept(response: StatusResponse) {
                                try {
                                    val code: Int? = response.statusCode
                                    // Only a status code of 200 counts as success. Any other code
                                    // posts an error that carries the code, the status description
                                    // and the full response.
                                    if (code == null || code != 200) {
                                        uploadLiveData.postValue(Resource.error(code!!, response.statusDescription.toString(), response))
                                    } else {
                                        uploadLiveData.postValue(Resource.success(code, response))
                                    }
                                } catch (e: Exception) {
                                    // Any exception while reading the response becomes error 112
                                    // with the exception's message and no data.
                                    uploadLiveData.postValue(Resource.error(112, e.message.toString(), null))
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                // A NoInternetException maps to code 113 with a fixed message.
                                // Every other failure maps to 112 with its own message.
                                if (t is NoInternetException) {
                                    uploadLiveData.postValue(Resource.error(113, "Check internet", null))
                                } else {
                                    uploadLiveData.postValue(Resource.error(112, t.message.toString(), null))
                                }
                            }
                        })

        disposables.addTo(disposable)
    }

    companion object {
        /** Tells the merchant's callback of the event, by its name and value. */
        fun logEvent(event: AnalyticsEvent) {
            // The event name is a string resource resolved through the SDK application. Nothing is
            // sent when no callback is set.
            PaymentLauncher.callback?.logEvent(SdkInitializer.application.getString(event.nameRes), event.value)
        }

        /**
         * These values live in the companion, so every instance and caller sees the same ones
         * until onCheckoutSuccess clears them.
         */
        private var pendingUpload: PaymentMethod? = null
        private var billDetails: BillDetails? = null
        private var cart: ItemCollection? = null

        /** A finished checkout leaves no bill behind for the next one. */
        fun onCheckoutSuccess() {
            pendingUpload = null
            billDetails = null
            cart = null
        }

        fun resetUpload() {
            // Finds the payment method that matches the type of the launcher's current payment
            // method and stores it as the pending one. This throws if the launcher has no payment
            // method.
            setUploadData(MerchantInfoViewModel.findMethodById(PaymentLauncher.instance.paymentMethod?.let { with(PaymentLauncher.instance) { it.getType() } }!!))
        }

        fun setUploadData(paymentMethod: PaymentMethod?) {
            this.pendingUpload = paymentMethod
        }

        fun getBillDetailsValue(): BillDetails? {
            return billDetails
        }

        fun getCart(): ItemCollection? {
            return this.cart
        }

        fun setCartValue(cart: ItemCollection?) {
            this.cart = cart
        }

        /**
         * Only the order-amount item is merged, whatever label cost carries. If the cart has that
         * item, its amount is overwritten (for example, 100 becomes 150) and nothing is added.
         * Otherwise cost is appended as a new item.
         */
        fun addOrMergeCost(cost: FeeSummary) {
            val existing = findCostByType()
            if (existing != null) {
                existing.amount = cost.amount
            } else {
                addCostItem(cost)
            }
        }

        fun addCostItem(cost: FeeSummary?) {
            // A cart is made only when there is none, so earlier items stay.
            if (getCart() == null) setCartValue(ItemCollection())
            // A null cost still makes sure a cart exists but adds nothing. If the cart's items
            // list is null, nothing is added either.
            if (cost != null) {
                getCart()?.items?.add(cost)
            }
        }

        fun findCostByType(): FeeSummary? {
            // Returns the first item whose label equals FeeSummary.getOrderAmountKey(). Returns null when
            // the cart or its items are null, or nothing matches.
            getCart()?.items?.forEach {
                if (it.label.equals(FeeSummary.getOrderAmountKey())) {
                    return it
                }
            }
            return null
        }
    }
}
