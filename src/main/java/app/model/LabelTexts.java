package app.model;

public final class LabelTexts {

    public final String getHint() {
        throw null;
    }

    public final String getLabel() {
        throw null;
    }
}
