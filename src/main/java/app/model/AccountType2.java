/*
 * Pairs an account type code with a list of strings read from the key paNs. Both are null when
 * absent and have no setters.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class AccountType2 {

    @SerializedName("acctTypeCode")
    private String acctTypeCode;

    @SerializedName("paNs")
    private ArrayList<String> paNumbers;

    public final String getAcctTypeCode() {
        return this.acctTypeCode;
    }

    public final ArrayList<String> getPaNumbers() {
        return this.paNumbers;
    }
}
