/*
 * Serializable holder for one boxed amount, which is null unless filled reflectively.
 */
package app.model;

import java.io.Serializable;

public final class AmountHolder implements Serializable {

    private Double amount;

    public final Double getAmount() {
        return amount;
    }
}
