/*
 * Gson-mapped response that adds merchant data, payment methods, shipping status and
 * per-account-type lists to BaseResponse's status fields. The fields are exposed only through
 * getters, and each is null when its key is absent.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class AccountInfo extends BaseResponse {

    @SerializedName("merchantDataModel")
    private MerchantData merchantModel;

    @SerializedName("paymentMethods")
    private ArrayList<PaymentMethod> paymentMethods;

    @SerializedName("shippingStatus")
    private String shippingStatus;

    /**
     * Bound to the JSON key accTypesInfo and boxed, so a missing key stays null rather than false.
     */
    @SerializedName("accTypesInfo")
    private Boolean accountTypesInfo;

    @SerializedName("accountTypeDataModels")
    private ArrayList<AccountType2> accountTypeModels;

    public final Boolean getAccountTypesInfo() {
        return this.accountTypesInfo;
    }

    public final ArrayList<AccountType2> getAccountTypeModels() {
        return this.accountTypeModels;
    }

    public final MerchantData getMerchantModel() {
        return this.merchantModel;
    }

    public final ArrayList<PaymentMethod> getPaymentMethods() {
        return this.paymentMethods;
    }

    public final String getShippingStatus() {
        return this.shippingStatus;
    }
}
