package app.model;

import java.io.Serializable;

public final class AmountHolder implements Serializable {

    public final Double getAmount() {
        throw null;
    }
}
