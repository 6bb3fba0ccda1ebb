/*
 * Order result that adds an order's amounts, fees, reference, payment method, times, status and
 * wallet QR to BaseResponse, mapped from JSON through Gson annotations. The class is not final,
 * and ActionResponse builds on these fields. Most fields have setters, so an order can be filled
 * or adjusted in code as well as parsed.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class OrderResponse extends BaseResponse {

    /**
     * paymentAmount and orderAmount are strings while the fee fields are boxed Doubles. The two
     * amounts must be parsed before any arithmetic with the fees.
     */
    @SerializedName("paymentAmount")
    private String paymentAmount;

    @SerializedName("orderAmount")
    private String orderAmount;

    /**
     * Each fee and tax field is boxed, so a missing key stays null rather than 0.0.
     */
    @SerializedName("upFrontFees")
    private Double upFrontFees;

    @SerializedName("shippingFees")
    private Double shippingFees;

    @SerializedName("zaltevexFees")
    private Double zaltevexFees;

    @SerializedName("interestAmount")
    private Double interestAmount;

    @SerializedName("referenceNumber")
    private String referenceNumber;

    @SerializedName("paymentMethod")
    private String paymentMethod;

    /**
     * expirationTime and paymentTime are kept as raw strings, and this class parses no format from
     * them.
     */
    @SerializedName("expirationTime")
    private String expirationTime;

    @SerializedName("valUBillData")
    private ValUBillData valUBillData;

    @SerializedName("orderStatus")
    private String orderStatus;

    @SerializedName("taxes")
    private Double taxes;

    @SerializedName("walletQr")
    private String walletQr;

    @SerializedName("paymentTime")
    private String paymentTime;

    public final String getPaymentTime() {
        return this.paymentTime;
    }

    public final void setPaymentTime(String str) {
        this.paymentTime = str;
    }

    public final String getExpirationTime() {
        return this.expirationTime;
    }

    public final Double getZaltevexFees() {
        return this.zaltevexFees;
    }

    public final Double getInterestAmount() {
        return this.interestAmount;
    }

    public final String getOrderAmount() {
        return this.orderAmount;
    }

    public final String getPaymentAmount() {
        return this.paymentAmount;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    public final String getReferenceNumber() {
        return this.referenceNumber;
    }

    public final Double getShippingFees() {
        return this.shippingFees;
    }

    public final Double getTaxes() {
        return this.taxes;
    }

    public final Double getUpFrontFees() {
        return this.upFrontFees;
    }

    public final ValUBillData getValUBillData() {
        return this.valUBillData;
    }

    public final void setExpirationTime(String str) {
        this.expirationTime = str;
    }

    public final void setZaltevexFees(Double d) {
        this.zaltevexFees = d;
    }

    public final void setInterestAmount(Double d) {
        this.interestAmount = d;
    }

    public final void setOrderAmount(String str) {
        this.orderAmount = str;
    }

    public final void setOrderStatus(String str) {
        this.orderStatus = str;
    }

    public final void setPaymentAmount(String str) {
        this.paymentAmount = str;
    }

    public final void setPaymentMethod(String str) {
        this.paymentMethod = str;
    }

    public final void setReferenceNumber(String str) {
        this.referenceNumber = str;
    }

    public final void setShippingFees(Double d) {
        this.shippingFees = d;
    }

    public final void setTaxes(Double d) {
        this.taxes = d;
    }

    public final void setUpFrontFees(Double d) {
        this.upFrontFees = d;
    }

    public final void setWalletQr(String str) {
        this.walletQr = str;
    }
}
