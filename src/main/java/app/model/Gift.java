/*
 * Gson fills the private fields through their SerializedName keys, and the getters only read them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a program voucher gives: a percentage or an amount of money, and the points it costs.
 */
public final class Gift {

    @SerializedName("giftType")
    private String giftType;

    /**
     * A boxed Double, so an amount missing from the reply stays null rather than 0.
     */
    @SerializedName("amount")
    private Double amount;

    @SerializedName("points")
    private Double points;

    public final String getGiftType() {
        return giftType;
    }

    public final Double getAmount() {
        return amount;
    }

    public final Double getPoints() {
        return points;
    }
}
