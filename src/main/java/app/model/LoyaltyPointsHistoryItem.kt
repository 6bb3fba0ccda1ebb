package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Represents a loyalty points history item
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
data class LoyaltyPointsHistoryItem(
    @c_2("id")
    var historyId: Int? = null,

    @c_2("transactionStatus")
    var transactionStatus: MessageTexts? = null,

    @c_2("transactionDate")
    var transactionDate: Long? = null,

    @c_2("amount")
    var amount: Double? = null,

    @c_2("points")
    var points: Double? = null,

    @c_2("expiryDate")
    var expiryDate: Long? = null,

    @c_2("readyToUseDate")
    var readyToUseDate: Long? = null,

    @c_2("redemptionDate")
    var redemptionDate: Long? = null,

    @c_2("branch")
    var branch: LabelTexts? = null
)
