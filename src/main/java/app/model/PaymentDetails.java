package app.model;

public final class PaymentDetails extends BaseResponse {

    private String currency;
    private NextAction nextAction;
    private Double amount;
    private String merchantName;
    private Double taxes;
    private Double fees;
    private Long timestamp;
    private Double total;
    private String merchantCode;
    private String status;
    private Double discount;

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
