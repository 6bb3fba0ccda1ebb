package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Adds nextAction to the order's fields (OrderResponse). It is null when the key is absent.
 */
public final class ActionResponse extends OrderResponse {

    @SerializedName("nextAction")
    private NextAction nextAction;

    public final NextAction getNextAction() {
        return this.nextAction;
    }
}
