/*
 * Pairs an option id with an installment plan. Both can be read from JSON or replaced through
 * setters, and the id is boxed, so a missing key stays null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class InstallmentOption {

    @SerializedName("id")
    private Integer id;

    @SerializedName("installmentPlan")
    private PaymentPlan installmentPlan;

    public final Integer getId() {
        return this.id;
    }

    public final PaymentPlan getInstallmentPlan() {
        return this.installmentPlan;
    }

    public final void setId(Integer num) {
        this.id = num;
    }

    public final void setInstallmentPlan(PaymentPlan paymentPlan) {
        this.installmentPlan = paymentPlan;
    }
}
