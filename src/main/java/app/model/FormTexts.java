package app.model;

/**
 * The merchant's details: header is the merchant code, footer the merchant reference number,
 * placeholder the secure key; description is filled by the launcher.
 */
public final class FormTexts {

    private final String header;
    private final String footer;
    private final String placeholder;
    private String description;

    public FormTexts(String header, String footer, String placeholder) {
        this.header = header;
        this.footer = footer;
        this.placeholder = placeholder;
    }

    public final String getDescription() {
        return description;
    }

    public final String getFooter() {
        return footer;
    }

    public final String getHeader() {
        return header;
    }

    public final String getPlaceholder() {
        return placeholder;
    }

    public final void setDescription(String str) {
        description = str;
    }
}
