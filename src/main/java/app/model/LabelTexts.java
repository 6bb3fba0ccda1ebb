/*
 * Read-only hint and label pair, both null unless filled reflectively.
 */
package app.model;

public final class LabelTexts {

    private String hint;
    private String label;

    public final String getHint() {
        return hint;
    }

    public final String getLabel() {
        return label;
    }
}
