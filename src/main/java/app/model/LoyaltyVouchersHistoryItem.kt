/*
 * Maps one entry of voucher history from JSON through Gson. Every property is nullable and
 * defaults to null.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * When a key is missing from the JSON, its field stays null instead of raising an error. Readers
 * must null-check couponExpiry, the two balances and the other values before using them.
 */
data class LoyaltyVouchersHistoryItem(
    @c_2("couponCode")
    var couponCode: String? = null,

    @c_2("discountAmount")
    var discountAmount: Double? = null,

    @c_2("giftDescription")
    var giftDescription: String? = null,

    @c_2("couponId")
    var couponId: Int? = null,

    @c_2("maskedCode")
    var maskedCode: String? = null,

    @c_2("couponExpiry")
    var couponExpiry: Long? = null,

    @c_2("balanceBefore")
    var balanceBefore: Double? = null,

    @c_2("balanceAfter")
    var balanceAfter: Double? = null,

    @c_2("point")
    var point: Double? = null,

    @c_2("creationDate")
    var creationDate: Long? = null,

    @c_2("status")
    var status: String? = null,

    @c_2("discountType")
    var discountType: String? = null,

    @c_2("giftType")
    var giftType: GiftType? = null,

    @c_2("products")
    var products: List<String>? = null,

    @c_2("nameAr")
    var nameAr: String? = null,

    @c_2("nameEn")
    var nameEn: String? = null
)
