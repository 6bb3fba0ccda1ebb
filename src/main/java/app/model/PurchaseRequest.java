/*
 * Outgoing purchase body that is set only through its constructor and has no getters or setters.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class PurchaseRequest {

    @SerializedName("language")
    private String language;

    /**
     * Gson skips null fields by default when writing, so a null coupon or partnerId is left out of
     * the JSON.
     */
    @SerializedName("coupon")
    private String coupon;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("purchaseItems")
    private List<? extends BillLineItem> purchaseItems;

    /**
     * A primitive double, so it is always written, as 0.0 when zero is passed.
     */
    @SerializedName("purchaseAmount")
    private double purchaseAmount;

    public PurchaseRequest(String language, String coupon, String partnerId, List<? extends BillLineItem> purchaseItems, double d) {
        this.language = language;
        this.coupon = coupon;
        this.partnerId = partnerId;
        this.purchaseItems = purchaseItems;
        this.purchaseAmount = d;
    }
}
