/*
 * Created with an email and a mobile number. walletAccounts has no constructor parameter, so it
 * stays null until filled by deserialization.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class WalletLookup {

    @SerializedName("walletAccounts")
    private ArrayList<WalletAccount> walletAccounts;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("email")
    private String email;

    public WalletLookup(String email, String mobileNumber) {
        this.email = email;
        this.mobileNumber = mobileNumber;
    }

    public final ArrayList<WalletAccount> getWalletAccounts() {
        return this.walletAccounts;
    }
}
