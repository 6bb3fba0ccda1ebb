/*
 * Shipping option with a name and a fee read from JSON, plus a display name that is set in code.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class DeliveryData {

    @SerializedName("name")
    private String name;

    @SerializedName("shippingFees")
    private double shippingFees;
    /**
     * Marked transient, so Gson and Java serialization both skip it. It is null after parsing
     * until setDisplayName runs.
     */
    private transient String displayName;

    public final String getDisplayName() {
        return this.displayName;
    }

    public final String getName() {
        return this.name;
    }

    public final double getShippingFees() {
        return this.shippingFees;
    }

    public final void setDisplayName(String str) {
        this.displayName = str;
    }
}
