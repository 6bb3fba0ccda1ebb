/*
 * Read-only title and message pair, both null unless filled reflectively.
 */
package app.model;

public final class MessageTexts {

    private String message;
    private String title;

    public final String getMessage() {
        return message;
    }

    public final String getTitle() {
        return title;
    }
}
