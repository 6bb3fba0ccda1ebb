/*
 * Status response with a list of loyalty transactions and a result count read from a separate key.
 * The count therefore need not equal the list's size, and both are null when absent.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class LoyaltyTransactionsResponse extends BaseResponse {

    @SerializedName("loyaltyTransactionModels")
    private ArrayList<LoyaltyPointsHistoryItem> loyaltyTransactionModels;

    @SerializedName("resultCount")
    private Integer resultCount;

    public final ArrayList<LoyaltyPointsHistoryItem> getLoyaltyTransactionModels() {
        return this.loyaltyTransactionModels;
    }

    public final Integer getResultCount() {
        return this.resultCount;
    }
}
