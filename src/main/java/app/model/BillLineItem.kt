/*
 * Describes one bill line with string amounts under Gson keys, and can be read as a LabelledItem
 * by code that knows only that interface. Each interface getter returns one property as it is,
 * with no parsing or copying, so a change to a property shows at once through its getter. Addons
 * are LabelledItem entries themselves. The primary constructor starts them as an empty list, while
 * the no-argument constructor leaves them null, so readers must handle both.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Exposes its fields through LabelledItem under unrelated getter names. BillData.calculateTotal
 * reads getLabel as the addon quantity and getIcon as its price, so remapping either getter
 * changes totals.
 */
open class BillLineItem(
        @c_2("itemId")
        var itemId: String?,

        @c_2("description")
        var description: String? = null,

        @c_2("quantity")
        var quantity: String?,

        @c_2("price")
        var price: String?,

        @c_2("originalPrice")
        var originalPrice: String? = null,

        @c_2("width")
        var width: String? = null,

        @c_2("height")
        var height: String? = null,

        @c_2("weight")
        var weight: String? = null,

        @c_2("variantCode")
        var variantCode: String? = null,

        @c_2("reservationCodes")
        var reservationCodes: Array<String>? = null,

        @c_2("earningRuleId")
        var earningRuleId: String? = null,

        @c_2("imageUrl")
        var imageUrlValue: String? = null,

        @c_2("specialRequest")
        var specialRequest: String? = null,

        @c_2("addons")
        var addons: ArrayList<LabelledItem>? = ArrayList(),

        @c_2("collectionCode")
        var collectionCode: String? = null,

        @c_2("itemSKU")
        var itemSKU: String? = null,

        var numericAmount: Double? = null,

        @c_2("requiredImagePath")
        var requiredImagePath: String? = null,

        @c_2("requiredTextValue")
        var requiredTextValue: String? = null,

        @c_2("lineAmount")
        var lineAmount: String? = null
) : LabelledItem {

    // Leaves every field null, addons included
    constructor() : this(itemId = null, quantity = null, price = null, addons = null)

    /**
     * numericAmount has no SerializedName, so by default Gson uses the field name as its key. It
     * is the only getter that returns a number, and nothing here derives it from price or
     * quantity.
     */
    override fun getValue(): Double? = numericAmount
    override fun getCode(): String? = itemId                            // itemId
    override fun getName(): String? = weight                            // weight
    override fun getSubtitle(): String? = collectionCode                // collectionCode
    override fun getImageUrl(): String? = itemSKU                       // itemSKU
    /**
     * Returns the stored array itself, so writes to its elements change this item.
     */
    override fun getOptions(): Array<String>? = reservationCodes        // reservationCodes
    override fun getDate(): String? = height                            // height
    override fun getTime(): String? = requiredTextValue                 // requiredTextValue
    override fun getStatus(): String? = requiredImagePath               // requiredImagePath
    override fun getCurrency(): String? = width                         // width
    /**
     * quantity stays a string, so its format is checked only by whoever parses it, such as
     * BillData.calculateTotal.
     */
    override fun getLabel(): String? = quantity                         // quantity
    override fun getReference(): String? = specialRequest               // specialRequest
    override fun getType(): String? = imageUrlValue                     // imageUrl
    /**
     * Returns the same list object, so adding or removing children through this getter changes the
     * item's addons.
     */
    override fun getChildren(): ArrayList<LabelledItem>? = addons         // addons
    override fun getNote(): String? = originalPrice                     // originalPrice
    override fun getUrl(): String? = description                       // description
    override fun getColor(): String? = variantCode                      // variantCode
    override fun getIcon(): String? = price                             // price
    override fun getHint(): String? = earningRuleId                    // earningRuleId
}
