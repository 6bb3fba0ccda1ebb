/*
 * Status response holding a list of vouchers and a totalElements count read from a separate key.
 * The total need not match the list's size.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class VoucherListResponse extends BaseResponse {

    @SerializedName("vouchers")
    private ArrayList<LoyaltyVouchersHistoryItem> vouchers;

    @SerializedName("totalElements")
    private Integer totalElements;

    public final Integer getTotalElements() {
        return this.totalElements;
    }

    public final ArrayList<LoyaltyVouchersHistoryItem> getVouchers() {
        return this.vouchers;
    }
}
