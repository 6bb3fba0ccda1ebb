/*
 * Status response carrying a gift description and a discount amount. The amount is a primitive
 * double, so a missing key reads as 0.0, not null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class DiscountGift extends BaseResponse {

    @SerializedName("giftDescription")
    private String giftDescription;

    @SerializedName("discountAmount")
    private double discountAmount;

    public final double getDiscountAmount() {
        return this.discountAmount;
    }

    public final String getGiftDescription() {
        return this.giftDescription;
    }
}
