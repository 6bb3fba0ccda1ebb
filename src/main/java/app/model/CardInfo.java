/*
 * Gson-mapped saved-card record holding the first six and last four digits of the card number, a
 * token, the brand, the holder name, the account type and the creation time. Some fields have
 * setters, so a card can also be filled or changed in code after parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class CardInfo {

    /**
     * The digits are kept as strings, which preserves leading zeros that a numeric type would
     * drop.
     */
    @SerializedName("firstSixDigits")
    private String firstSixDigits;

    @SerializedName("lastFourDigits")
    private String lastFourDigits;

    @SerializedName("token")
    private String token;

    /**
     * Stored as a boxed Long, so a missing key stays null rather than 0.
     */
    @SerializedName("creationDate")
    private Long creationDate;

    @SerializedName("brand")
    private String brand;

    @SerializedName("cardHolderName")
    private String cardHolderName;

    @SerializedName("accountTypeCode")
    private String accountTypeCode;

    public final String getAccountTypeCode() {
        return this.accountTypeCode;
    }

    public final String getBrand() {
        return this.brand;
    }

    public final String getCardHolderName() {
        return this.cardHolderName;
    }

    public final String getFirstSixDigits() {
        return this.firstSixDigits;
    }

    public final String getLastFourDigits() {
        return this.lastFourDigits;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setCardHolderName(String str) {
        this.cardHolderName = str;
    }

    public final void setCreationDate(Long l) {
        this.creationDate = l;
    }

    public final void setLastFourDigits(String str) {
        this.lastFourDigits = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }
}
