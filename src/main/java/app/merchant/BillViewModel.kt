package app.merchant

import androidx.lifecycle.w_2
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

/**
 * Bill state lives in the companion object, so every instance shares it.
 */
class BillViewModel : BaseViewModel() {

    private var disposables = oc.a_2()

    val billLiveData = w_2<Resource<BillDetails>>()

    val uploadLiveData = w_2<Resource<StatusResponse>>()

    val costLiveData = w_2<Resource<SimpleResponse>>()

    /**
     * Builds the upload request from the current PaymentLauncher state. chargeItems must be
     * non-null or this throws.
     */
    fun uploadBillExtended(messageCode: String): BillRequestDataModel {
        val uploadBillRequest = PaymentRequest2(
            PaymentLauncher.instance.launchModel?.launchMerchantModel?.header.toString(),
            messageCode
        )

        val tmpList = ArrayList<BillLineItem>()
        // One BillLineItem per charge item, in the same order. The icon field carries the price,
        // converted to western digits, and a null icon stays a null price.
        PaymentLauncher.instance.launchModel?.chargeItems!!.forEach { item ->
            tmpList.add(
                BillLineItem(
                    itemId = item.code,
                    itemSku = item.url,
                    description = item.label,
                    price =
                        if (item.icon != null)
                            PaymentUtils.instance.toWesternDigits(item.icon!!)
                        else
                            null,
                    weight = item.color, reservationCodes = item.type, earningRuleId = item.reference,
                    addons = item.children
                )
            )
        }
        val billData = BillData(tmpList)
        // Whatever setUploadData or resetUpload stored last. This is null if neither has run.
        billData.paymentMethod = pendingUpload
        billData.merchantRefNum = PaymentLauncher.instance.launchModel?.launchMerchantModel?.footer
        billData.currencyCode = "EGP"
        // Two decimals, e.g. a total of 150.5 becomes "150.50".
        billData.totalAmount = String.format("%.2f", PaymentUtils.instance.calculateTotal())

        // The merchant header serves both as the first PaymentRequest2 argument and as senderCode.
        uploadBillRequest.senderCode = PaymentLauncher.instance.launchModel?.launchMerchantModel?.header
        uploadBillRequest.receiverCode =
            "ZALTEVEX"
        uploadBillRequest.billData = billData
        uploadBillRequest.customerData = WalletLookup(
            PaymentLauncher.instance.launchModel?.launchCustomerModel?.customerEmail,
            PaymentLauncher.instance.launchModel?.launchCustomerModel?.customerMobile
        )

        return uploadBillRequest
    }

    fun uploadBill() {
        uploadLiveData.m(Resource.loading(null))
        val payload: BillRequestDataModel =
            uploadBillExtended("BillUploadRq")

        val disposable = apiHelper.makeBillUpload(payload)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                        object : qc.d_2<StatusResponse> {
                            override fun accept(response: StatusResponse) {
                                try {
                                    val code: Int? = response.statusCode
                                    // A non-200 code is reported as an error under that same code,
                                    // together with the response. A null code ends in the catch
                                    // below as error 112.
                                    if (code == null || code != 200) {
                                        uploadLiveData.m(Resource.error(code!!, response.statusDescription.toString(), response))
                                    } else {
                                        uploadLiveData.m(Resource.success(code, response))
                                    }
                                } catch (e: Exception) {
                                    uploadLiveData.m(Resource.error(112, e.message.toString(), null))
                                }
                            }
                        },
                        object : qc.d_2<Throwable> {
                            override fun accept(t: Throwable) {
                                if (t is NoInternetException) {
                                    // 113 marks a NoInternetException. Every other failure is 112
                                    // with its message.
                                    uploadLiveData.m(Resource.error(113, "Check internet", null))
                                } else {
                                    uploadLiveData.m(Resource.error(112, t.message.toString(), null))
                                }
                            }
                        })

        dd.a_2.a(disposables, disposable)
    }

    companion object {
        private var pendingUpload: PaymentMethod? = null
        private var billDetails: BillDetails? = null
        private var cart: ItemCollection? = null

        fun resetUpload() {
            // Requires PaymentLauncher.paymentMethod to be non-null, otherwise this throws.
            setUploadData(AdminFees.forPaymentCode(PaymentLauncher.instance.paymentMethod?.let { PaymentLauncher.instance.getPaymentMethodCode(it) }!!))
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
         * Only the amount of the existing fee-labelled item is updated. When there is none, the
         * cost is added as a new item.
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
            // Replaces the cart with a new ItemCollection, so any earlier items are dropped.
            setCartValue(ItemCollection())
            if (cost != null) {
                getCart()?.items?.add(cost)
            }
        }

        fun findCostByType(): FeeSummary? {
            // Returns the first item whose label equals FeeSummary.feeLabel(). Returns null when
            // the cart or its items are null, or nothing matches.
            getCart()?.items?.forEach {
                if (it.label.equals(FeeSummary.feeLabel())) {
                    return it
                }
            }
            return null
        }
    }
}
