/*
 * Contract for a generic display item that exposes optional text fields, an options array, a
 * numeric value and child items of the same type. Because children share the type, items can nest
 * into trees.
 */
package app.model;

import java.util.ArrayList;

public interface LabelledItem {

    ArrayList<LabelledItem> getChildren();

    String getCode();

    String getColor();

    String getCurrency();

    String getDate();

    String getHint();

    String getIcon();

    String getImageUrl();

    String getLabel();

    String getName();

    String getNote();

    String[] getOptions();

    String getReference();

    String getStatus();

    String getSubtitle();

    String getTime();

    String getType();

    String getUrl();

    Double getValue();
}
