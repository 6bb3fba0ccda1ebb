/*
 * Response to a Forsa transaction request, holding a record id, title, installment plans, a
 * down-payment flag and an order reference. Gson fills the fields from JSON keys, with the key
 * "id" landing in recordId. Only title and the plan list are readable from outside; the other
 * three surface only through equals, hashCode and toString.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class ForsaCreateTrxResponse(
    recordId: Long? = null,
    title: String? = null,
    forsaInstallmentPlanModels: ArrayList<ForsaInstallmentPlanModels>? = null,
    downPaymentEnabled: Boolean? = null,
    orderRefNumber: String? = null
) : BaseResponse(), Serializable {

    @c_2("id")
    private var recordId: Long? = recordId

    @c_2("title")
    var title: String? = title

    @c_2("forsaInstallmentPlanModels")
    var forsaInstallmentPlanModels: ArrayList<ForsaInstallmentPlanModels>? = forsaInstallmentPlanModels

    @c_2("downPaymentEnabled")
    private var downPaymentEnabled: Boolean? = downPaymentEnabled

    @c_2("orderRefNumber")
    private var orderRefNumber: String? = orderRefNumber

    /**
     * Compares only these five fields and never calls super.equals, so any state held by
     * BaseResponse plays no part; the plan lists match only with equal elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForsaCreateTrxResponse) return false

        return recordId == other.recordId &&
            title == other.title &&
            forsaInstallmentPlanModels == other.forsaInstallmentPlanModels &&
            downPaymentEnabled == other.downPaymentEnabled &&
            orderRefNumber == other.orderRefNumber
    }

    override fun hashCode(): Int {
        var result = recordId?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (forsaInstallmentPlanModels?.hashCode() ?: 0)
        result = 31 * result + (downPaymentEnabled?.hashCode() ?: 0)
        result = 31 * result + (orderRefNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ForsaCreateTrxResponse(id=$recordId, title=$title, forsaInstallmentPlanModels=$forsaInstallmentPlanModels, downPaymentEnabled=$downPaymentEnabled, orderRefNumber=$orderRefNumber)"
    }
}
