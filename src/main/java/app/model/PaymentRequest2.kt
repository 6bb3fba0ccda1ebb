/*
 * Payment request that passes accountNo and messageCode to BillRequestDataModel and adds customer
 * and bill data for Gson.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class PaymentRequest2(accountNo: String, messageCode: String) : BillRequestDataModel(accountNo, messageCode) {

@c_2("customerData")
    var customerData: WalletLookup? = null

@c_2("billData")
    var billData: BillData? = null
}
