/*
 * Serializable delivery address that can be read from JSON or built up through setters. It holds
 * free-text address lines, receiver details, a selected flag, the governorate, city, area and
 * street chosen from the location hierarchy, building, floor and apartment numbers, an address
 * label and a geolocation. Every field is mutable, and every setter stores the passed reference as
 * it is.
 */
package app.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class DeliveryAddress implements Serializable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("address")
    private String address;

    @SerializedName("receiverName")
    private String receiverName;

    @SerializedName("receiverMobile")
    private String receiverMobile;

    /**
     * A primitive boolean, so a missing key reads as false and the value can never be null.
     */
    @SerializedName("selected")
    private boolean selected;

    /**
     * Each location level is stored as a full object rather than an id. Serializing an address
     * therefore also writes the nested lists those objects hold, such as a City's areas or an
     * Area's streets. Governorate, City, Area and Street all implement Serializable for this
     * reason.
     */
    @SerializedName("governorate")
    private Governorate governorate;

    @SerializedName("city")
    private City city;

    @SerializedName("area")
    private Area area;

    @SerializedName("street")
    private Street street;

    @SerializedName("addressType")
    private AddressLabel addressType;

    /**
     * Building, floor and apartment are kept as strings, so they can hold values that are not
     * purely numeric and keep leading zeros.
     */
    @SerializedName("buildingNumber")
    private String buildingNumber;

    @SerializedName("floorNumber")
    private String floorNumber;

    @SerializedName("apartmentNumber")
    private String apartmentNumber;

    @SerializedName("geolocation")
    private Geolocation geolocation;

    public final void setStreet(Street street) {
        this.street = street;
    }

    public final String getAddress() {
        return this.address;
    }

    public final AddressLabel getAddressType() {
        return this.addressType;
    }

    public final String getApartmentNumber() {
        return this.apartmentNumber;
    }

    public final Area getArea() {
        return this.area;
    }

    public final String getBuildingNumber() {
        return this.buildingNumber;
    }

    public final City getCity() {
        return this.city;
    }

    public final String getFloorNumber() {
        return this.floorNumber;
    }

    public final Geolocation getGeolocation() {
        return this.geolocation;
    }

    public final Governorate getGovernorate() {
        return this.governorate;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getReceiverMobile() {
        return this.receiverMobile;
    }

    public final String getReceiverName() {
        return this.receiverName;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, and it returns false when the
     * flag was never set.
     */
    public final boolean isSelected() {
        return this.selected;
    }

    public final Street getStreet() {
        return this.street;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final void setAddressType(AddressLabel addressLabel) {
        this.addressType = addressLabel;
    }

    public final void setApartmentNumber(String str) {
        this.apartmentNumber = str;
    }

    public final void setArea(Area area) {
        this.area = area;
    }

    public final void setBuildingNumber(String str) {
        this.buildingNumber = str;
    }

    public final void setCity(City city) {
        this.city = city;
    }

    public final void setFloorNumber(String str) {
        this.floorNumber = str;
    }

    public final void setGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
    }

    public final void setGovernorate(Governorate governorate) {
        this.governorate = governorate;
    }

    public final void setReceiverMobile(String str) {
        this.receiverMobile = str;
    }

    public final void setReceiverName(String str) {
        this.receiverName = str;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
