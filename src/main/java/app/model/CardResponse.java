/*
 * Adds one card and a next-action object to the base status fields. Each is null when its key is
 * missing from the JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class CardResponse extends BaseResponse {

    @SerializedName("card")
    private CardInfo card;

    @SerializedName("nextAction")
    private NextAction nextAction;

    public final NextAction getNextAction() {
        return this.nextAction;
    }

    public final void setCard(CardInfo cardInfo) {
        this.card = cardInfo;
    }
}
