/*
 * One cart line with a title, a description, a price and a quantity. Price and quantity are boxed,
 * so either may be null when its key is absent. Only quantity can be changed after parsing,
 * through its setter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class CartItem {

    @SerializedName("productTitle")
    private String productTitle;

    @SerializedName("productDescription")
    private String productDescription;

    @SerializedName("price")
    private Double price;

    @SerializedName("quantity")
    private Integer quantity;

    public final Double getPrice() {
        return this.price;
    }

    public final String getProductDescription() {
        return this.productDescription;
    }

    public final String getProductTitle() {
        return this.productTitle;
    }

    public final Integer getQuantity() {
        return this.quantity;
    }

    public final void setQuantity(Integer num) {
        this.quantity = num;
    }
}
