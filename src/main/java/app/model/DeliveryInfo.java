/*
 * Named group of shipping options. The list is read from the singular key deliveryDataModel and is
 * null when that key is absent.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class DeliveryInfo {

    @SerializedName("deliveryDataModel")
    private ArrayList<DeliveryData> deliveryDataModels;

    @SerializedName("name")
    private String name;

    public final ArrayList<DeliveryData> getDeliveryDataModels() {
        return this.deliveryDataModels;
    }

    public final String getName() {
        return this.name;
    }
}
