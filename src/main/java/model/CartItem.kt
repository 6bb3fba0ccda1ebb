package model

import app.model.BillLineItem

/** One line of the cart that goes with a coupon check: a BillLineItem with its item code. */
class CartItem(
    productId: String?,
    price: String?,
    description: String?,
    sku: String?,
    quantity: String?,
    val itemCode: String?,
    imageUrl: String?
) : BillLineItem(itemId = productId, description = description, quantity = quantity, price = price, itemSKU = sku, imageUrlValue = imageUrl)
