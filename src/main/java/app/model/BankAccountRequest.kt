/*
 * Request body carrying one bank account number, sent under the JSON key "accountNumber".
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

class BankAccountRequest {

    /**
     * Transient, so Gson skips both of these fields by default.
     */
    @Transient
    private val shipmentType: String = "No_Shippment"

    @Transient
    private val addressRequirement: String = "Mandatory"

    @c_2("accountNumber")
    private var accountNumber: String? = null

    constructor()

    constructor(accountNo: String) : this() {
        accountNumber = accountNo
    }
}
