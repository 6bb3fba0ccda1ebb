package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Adds only nextAction to the BaseResponse fields. It is null when the key is absent.
 */
public final class ActionResponse extends BaseResponse {

    @SerializedName("nextAction")
    private NextAction nextAction;

    public final NextAction getNextAction() {
        return this.nextAction;
    }
}
