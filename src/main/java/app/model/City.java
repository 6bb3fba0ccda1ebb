/*
 * Serializable city entry in the location hierarchy: a Governorate lists its cities, each City
 * lists its areas, and each Area lists its streets. This class holds an id, a code, names and its
 * nested areas.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class City implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("code")
    private String code;

    /**
     * Read from its own key, separate from the two language-specific names, and it can be
     * overwritten through setName.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("namePrimaryLang")
    private String namePrimaryLang;

    @SerializedName("nameSecondaryLang")
    private String nameSecondaryLang;

    @SerializedName("areaDataModels")
    private List<Area> areaDataModels;

    public final List<Area> getAreaDataModels() {
        return this.areaDataModels;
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
     * Stores the reference rather than a copy, so later changes to the passed list show through
     * this City.
     */
    public final void setAreaDataModels(List<Area> list) {
        this.areaDataModels = list;
    }

    public final void setName(String str) {
        this.name = str;
    }
}
