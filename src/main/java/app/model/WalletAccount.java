/*
 * Wallet account record with an account type code, a balance and a monetary value, each boxed and
 * null when absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class WalletAccount {

    @SerializedName("accountTypeCode")
    private String accountTypeCode;

    @SerializedName("balance")
    private Double balance;

    @SerializedName("monetaryValue")
    private Double monetaryValue;

    /**
     * The initializer runs because Gson can use the implicit no-argument constructor, so the value
     * stays 0.0 when the key is absent.
     */
    @SerializedName("minRedemptionPoints")
    private Double minRedemptionPoints = 0.0d;

    public final String getAccountTypeCode() {
        return this.accountTypeCode;
    }

    public final Double getBalance() {
        return this.balance;
    }

    public final Double getMonetaryValue() {
        return this.monetaryValue;
    }
}
