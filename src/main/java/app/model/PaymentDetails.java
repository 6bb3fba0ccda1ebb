/*
 * Payment summary built on BaseResponse. It holds the currency, merchant name and code, amount,
 * taxes, fees, discount, total, interest, upfront fees, status, reference, payment method, wallet
 * QR, id, timestamp and a next action. The fields carry no @SerializedName, so under Gson's
 * default naming the JSON keys must match the Java field names exactly. Every field is exposed
 * through a getter only.
 */
package app.model;

public final class PaymentDetails extends BaseResponse {

    private String currency;
    private NextAction nextAction;
    private Double amount;
    private String merchantName;
    private Double taxes;
    private Double fees;
    private Long timestamp;
    /**
     * total is stored as received and not derived from amount, taxes, fees and discount, so it
     * need not equal any sum of them.
     */
    private Double total;
    private String merchantCode;
    private String status;
    private Double discount;
    private Long id;
    private String referenceNumber;
    private String paymentMethod;
    private Double interestAmount;
    private Double upFrontFees;
    private String walletQr;

    public final Long getId() {
        return this.id;
    }

    public final String getReferenceNumber() {
        return this.referenceNumber;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    public final Double getInterestAmount() {
        return this.interestAmount;
    }

    public final Double getUpFrontFees() {
        return this.upFrontFees;
    }

    public final String getWalletQr() {
        return this.walletQr;
    }

    public final Double getAmount() {
        return this.amount;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final Double getDiscount() {
        return this.discount;
    }

    public final Double getFees() {
        return this.fees;
    }

    public final String getMerchantCode() {
        return this.merchantCode;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final NextAction getNextAction() {
        return this.nextAction;
    }

    public final String getStatus() {
        return this.status;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    public final Double getTaxes() {
        return this.taxes;
    }

    public final Double getTotal() {
        return this.total;
    }
}
