/*
 * Holds a bill request for Gson: the account number becomes the merchant object, and sender and
 * receiver codes stay null until their setters run.
 */
package app.model

import app.payment.PaymentLauncher
import com.google.gson.annotations.SerializedName as c_2

open class BillRequestDataModel(accountNo: String, @c_2("messagCode") private val messageCode: String) {
    @c_2("type")
    private val type: String = "BillRequestDataModel"

    /**
     * Chosen once at construction: ENGLISH gives en-gb, any other launcher language gives ar-gb,
     * and later language changes leave existing requests unchanged.
     */
    @c_2("language")
    private val language: String = if (PaymentLauncher.Language.ENGLISH == PaymentLauncher.instance.languages)
        "en-gb"
    else
        "ar-gb"

    @c_2("recieverCode")
    private var receiverCode: String? = null

    @c_2("senderCode")
    private var senderCode: String? = null

    @c_2("merchant")
    private val merchant = BankAccountRequest(accountNo)


    fun setReceiverCode(receiverCode: String?) {
        this.receiverCode = receiverCode
    }


    fun setSenderCode(senderCode: String?) {
        this.senderCode = senderCode
    }
}
