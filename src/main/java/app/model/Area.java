/*
 * Serializable area entry holding an id, a code, names in two languages and its nested street
 * list. The street list is the only field with a setter.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class Area implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("code")
    private String code;

    @SerializedName("namePrimaryLang")
    private String namePrimaryLang;

    @SerializedName("nameSecondaryLang")
    private String nameSecondaryLang;

    /**
     * Street implements Serializable as well, which Java serialization of an Area that holds
     * streets requires. The setter stores the passed list reference without copying it.
     */
    @SerializedName("streetDataModels")
    private List<Street> streetDataModels;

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

    public final List<Street> getStreetDataModels() {
        return this.streetDataModels;
    }

    public final void setStreetDataModels(List<Street> list) {
        this.streetDataModels = list;
    }
}
