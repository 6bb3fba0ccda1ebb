package app.model;

public final class FormTexts {

    public final String getDescription() {
        throw null;
    }

    public final String getFooter() {
        throw null;
    }

    public final String getHeader() {
        throw null;
    }

    public final String getPlaceholder() {
        throw null;
    }

    public final void setDescription(String str) {
        throw null;
    }
}
