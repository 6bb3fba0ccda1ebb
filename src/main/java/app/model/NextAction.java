/*
 * Gson sets redirectUrl from the reply's "redirectUrl" key, and getRedirectUrl returns null when
 * the reply lacks that key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/** What a charge or card reply asks the SDK to do next: open the card's 3-D Secure page. */
public final class NextAction {

    @SerializedName("redirectUrl")
    private String redirectUrl;

    public final String getRedirectUrl() {
        return redirectUrl;
    }
}
