/*
 * Common status envelope that the response classes extend. statusCode, statusDescription and
 * description come from JSON keys of the same names. statusCode is boxed, so a missing key leaves
 * it null rather than 0, and callers must check it before unboxing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("statusCode")
    private Integer statusCode;

    @SerializedName("statusDescription")
    private String statusDescription;

    @SerializedName("description")
    private String description;

    public final String getDescription() {
        return this.description;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final String getStatusDescription() {
        return this.statusDescription;
    }

    public final void setStatusCode(Integer num) {
        this.statusCode = num;
    }

    public final void setStatusDescription(String str) {
        this.statusDescription = str;
    }
}
