/*
 * Status response carrying a gift and a loyalty program object, each null when its key is absent
 * from the JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class RewardResponse extends BaseResponse {

    @SerializedName("gift")
    private Gift gift;

    @SerializedName("loyaltyProgram")
    private LoyaltyProgram loyaltyProgram;

    public final Gift getGift() {
        return this.gift;
    }

    public final LoyaltyProgram getLoyaltyProgram() {
        return this.loyaltyProgram;
    }
}
