/*
 * The list starts empty rather than null, and getItems returns that same list, so changes to it
 * show here.
 */
package app.model;

import java.util.ArrayList;

public final class ItemCollection {

    private ArrayList<FeeSummary> items = new ArrayList<>();

    public final ArrayList<FeeSummary> getItems() {
        return this.items;
    }
}
