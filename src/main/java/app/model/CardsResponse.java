/*
 * Status response carrying a list of saved cards. The list stays null, not empty, when the cards
 * key is missing.
 */
package app.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class CardsResponse extends BaseResponse {

    @SerializedName("cards")
    private ArrayList<CardInfo> cards;

    public final ArrayList<CardInfo> getCards() {
        return this.cards;
    }
}
