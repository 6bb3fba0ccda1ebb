/*
 * Serializable governorate entry holding an id, a code, names in two languages and its cities.
 * Each City in turn holds areas, and each Area holds its streets.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class Governorate implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("code")
    private String code;

    @SerializedName("namePrimaryLang")
    private String namePrimaryLang;

    @SerializedName("nameSecondaryLang")
    private String nameSecondaryLang;

    @SerializedName("cityDataModels")
    private List<City> cityDataModels;

    public final List<City> getCityDataModels() {
        return this.cityDataModels;
    }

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
     * Stores the given list reference as it is, so later changes to that list show through this
     * object, and passing null clears the cities.
     */
    public final void setCityDataModels(List<City> list) {
        this.cityDataModels = list;
    }
}
