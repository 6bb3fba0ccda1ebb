/*
 * Wraps the cart line list under the key cartList. The list has no initializer, so it is null
 * until it is deserialized.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class CartRequest {

    @SerializedName("cartList")
    private ArrayList<CartItem> cartList;

    public final ArrayList<CartItem> getCartList() {
        return this.cartList;
    }
}
