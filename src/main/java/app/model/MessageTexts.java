package app.model;

public final class MessageTexts {

    public final String getMessage() {
        throw null;
    }

    public final String getTitle() {
        throw null;
    }
}
