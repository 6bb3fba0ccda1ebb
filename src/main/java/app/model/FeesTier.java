/*
 * One fee tier read from JSON, holding a fee type lookup string, an account type code, the tier's
 * minimum and maximum amounts, and fixed, percentage, minimum-percentage and maximum-percentage
 * fee values. Every numeric field is a boxed Double, so any absent key stays null and must be
 * checked before arithmetic. The class only exposes these values and computes nothing from them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class FeesTier {

    @SerializedName("feesTypeLookup")
    private String feesTypeLookup;

    @SerializedName("fixedFees")
    private Double fixedFees;

    @SerializedName("maxPercentageFees")
    private Double maxPercentageFees;

    @SerializedName("maxTierAmount")
    private Double maxTierAmount;

    @SerializedName("minPercentageFees")
    private Double minPercentageFees;

    @SerializedName("minTierAmount")
    private Double minTierAmount;

    @SerializedName("percentageFees")
    private Double percentageFees;

    @SerializedName("accountTypeCode")
    private String accountTypeCode;

    public final String getAccountTypeCode() {
        return this.accountTypeCode;
    }

    public final String getFeesTypeLookup() {
        return this.feesTypeLookup;
    }

    public final Double getFixedFees() {
        return this.fixedFees;
    }

    public final Double getMaxPercentageFees() {
        return this.maxPercentageFees;
    }

    public final Double getMaxTierAmount() {
        return this.maxTierAmount;
    }

    public final Double getMinPercentageFees() {
        return this.minPercentageFees;
    }

    public final Double getMinTierAmount() {
        return this.minTierAmount;
    }

    public final Double getPercentageFees() {
        return this.percentageFees;
    }
}
