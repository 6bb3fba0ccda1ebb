/*
 * Serializable street entry with an id, a code and names in two languages. Unlike Area, City and
 * Governorate, it holds no nested list.
 */
package app.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class Street implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("code")
    private String code;

    @SerializedName("namePrimaryLang")
    private String namePrimaryLang;

    @SerializedName("nameSecondaryLang")
    private String nameSecondaryLang;

    public final String getCode() {
        return this.code;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getNamePrimaryLang() {
        return this.namePrimaryLang;
    }

    public final String getNameSecondaryLang() {
        return this.nameSecondaryLang;
    }

    /**
     * All four fields have setters, so a Street can be built in code as well as parsed, for
     * example to pass to DeliveryAddress.setStreet.
     */
    public final void setCode(String str) {
        this.code = str;
    }

    public final void setId(Integer num) {
        this.id = num;
    }

    public final void setNamePrimaryLang(String str) {
        this.namePrimaryLang = str;
    }

    public final void setNameSecondaryLang(String str) {
        this.nameSecondaryLang = str;
    }
}
