package app.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Fields
 * val id : Long ,
 * val title : String,
 * val titleEn : String,
 * val titleAr : String,
 * val interestRate : Double,
 * val interestType : String,
 * val months : Int,
 * val earlySettlementFees : Double,
 * val adminFees : AmountHolder,
 * val catId : Long,
 * val brandId : Long
 */

data class ForsaInstallmentPlanModels(
    @c_2("id")
    val id: Long? = null,
    @c_2("title")
    val title: String? = null,
    @c_2("title_en")
    val titleEn: String? = null,
    @c_2("title_ar")
    val titleAr: String? = null,

    @c_2("interest_rate")
    val interestRate: Double? = null,

    @c_2("interest_type")
    val interestType: String? = null,

    @c_2("months")
    val months: Int? = null,
    @c_2("early_settlement_fees")
    val earlySettlementFees: Double? = null,

    @c_2("admin_fees")
    val adminFees: AmountHolder? = null,

    @c_2("catId")
    val catId: Long? = null,

    @c_2("brandId")
    val brandId: Long? = null
) : Serializable {

}
