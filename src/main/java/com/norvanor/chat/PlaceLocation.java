/*
 * Models a shared place as a mutable record of coordinates, accuracy, address parts and display
 * ids, all kept as strings. fromJson overlays only the keys present in a JSON object and leaves
 * the other fields as they were. copy() is the only route to the private copy constructor. getId
 * returns id rather than uiId. equals and hashCode cover every field, with the sharing state
 * compared and hashed last.
 */
package com.norvanor.chat;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

public class PlaceLocation implements Entity {
    /**
     * Kept as strings, never parsed as numbers. optString turns a JSON number such as 12.5 into
     * the text "12.5".
     */
    public String altitude = "";
    public String city = "";
    public String country = "";
    public String horizontalAccuracy = "";
    public String id = "";
    public String latitude = "";
    public String longitude = "";
    public String name = "";
    public String postalCode = "";
    /**
     * Filled from the JSON key "state", not "province", so a key named "province" in the input is
     * ignored.
     */
    public String province = "";
    /**
     * Exposed through getExists and setExists. fromJson never sets it.
     */
    public TriState sharing = TriState.MAYBE;
    public String street = "";
    /**
     * A second identifier, separate from id. getId, and so anything keyed by it, uses id only.
     */
    public String uiId = "";

    public PlaceLocation() {
    }

    /**
     * Private, so the only way to get a copy is through copy(). Each field is copied as a
     * reference, which for immutable Strings behaves like a value copy.
     */
    private PlaceLocation(PlaceLocation placeLocation) {
        this.altitude = placeLocation.altitude;
        this.city = placeLocation.city;
        this.country = placeLocation.country;
        this.horizontalAccuracy = placeLocation.horizontalAccuracy;
        this.id = placeLocation.id;
        this.latitude = placeLocation.latitude;
        this.longitude = placeLocation.longitude;
        this.name = placeLocation.name;
        this.postalCode = placeLocation.postalCode;
        this.province = placeLocation.province;
        this.street = placeLocation.street;
        this.uiId = placeLocation.uiId;
        this.sharing = placeLocation.sharing;
    }

    @Override
    public final String getId() {
        // Empty until fromJson receives an "id" key, so freshly built records all share the empty
        // id.
        return this.id;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // Each read passes the current value as its fallback, so a missing key keeps what the
        // field already held and repeated calls act as partial updates.
        this.altitude = json.optString("altitude", this.altitude);
        this.city = json.optString("city", this.city);
        this.country = json.optString("country", this.country);
        this.horizontalAccuracy = json.optString("horizontalAccuracy", this.horizontalAccuracy);
        this.id = json.optString("id", this.id);
        this.latitude = json.optString("latitude", this.latitude);
        this.longitude = json.optString("longitude", this.longitude);
        this.name = json.optString("name", this.name);
        this.postalCode = json.optString("postalCode", this.postalCode);
        this.province = json.optString("state", this.province);
        this.street = json.optString("street", this.street);
        this.uiId = json.optString("uiId", this.uiId);
    }

    @Override
    public final Entity copy() {
        return new PlaceLocation(this);
    }

    @Override
    public final void setExists(TriState state) {
        this.sharing = state;
    }

    @Override
    public final TriState getExists() {
        return this.sharing;
    }

    @Override
    public int hashCode() {
        // Combines the twelve string fields in declaration order, each null counting as 0, with
        // the multiply-by-31 step, then adds the sharing hash last.
        return ((((((((((((31 + (this.altitude == null ? 0 : this.altitude.hashCode())) * 31
                + (this.city == null ? 0 : this.city.hashCode())) * 31
                + (this.country == null ? 0 : this.country.hashCode())) * 31
                + (this.horizontalAccuracy == null ? 0 : this.horizontalAccuracy.hashCode())) * 31
                + (this.id == null ? 0 : this.id.hashCode())) * 31
                + (this.latitude == null ? 0 : this.latitude.hashCode())) * 31
                + (this.longitude == null ? 0 : this.longitude.hashCode())) * 31
                + (this.name == null ? 0 : this.name.hashCode())) * 31
                + (this.postalCode == null ? 0 : this.postalCode.hashCode())) * 31
                + (this.province == null ? 0 : this.province.hashCode())) * 31
                + (this.street == null ? 0 : this.street.hashCode())) * 31
                + (this.uiId == null ? 0 : this.uiId.hashCode())) * 31
                + (this.sharing != null ? this.sharing.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, then compares the string fields null-safely in
        // declaration order and returns false at the first difference.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                PlaceLocation placeLocation = (PlaceLocation) obj;
                if (this.altitude == null) {
                    if (placeLocation.altitude != null) {
                        return false;
                    }
                } else if (!this.altitude.equals(placeLocation.altitude)) {
                    return false;
                }
                if (this.city == null) {
                    if (placeLocation.city != null) {
                        return false;
                    }
                } else if (!this.city.equals(placeLocation.city)) {
                    return false;
                }
                if (this.country == null) {
                    if (placeLocation.country != null) {
                        return false;
                    }
                } else if (!this.country.equals(placeLocation.country)) {
                    return false;
                }
                if (this.horizontalAccuracy == null) {
                    if (placeLocation.horizontalAccuracy != null) {
                        return false;
                    }
                } else if (!this.horizontalAccuracy.equals(placeLocation.horizontalAccuracy)) {
                    return false;
                }
                if (this.id == null) {
                    if (placeLocation.id != null) {
                        return false;
                    }
                } else if (!this.id.equals(placeLocation.id)) {
                    return false;
                }
                if (this.latitude == null) {
                    if (placeLocation.latitude != null) {
                        return false;
                    }
                } else if (!this.latitude.equals(placeLocation.latitude)) {
                    return false;
                }
                if (this.longitude == null) {
                    if (placeLocation.longitude != null) {
                        return false;
                    }
                } else if (!this.longitude.equals(placeLocation.longitude)) {
                    return false;
                }
                if (this.name == null) {
                    if (placeLocation.name != null) {
                        return false;
                    }
                } else if (!this.name.equals(placeLocation.name)) {
                    return false;
                }
                if (this.postalCode == null) {
                    if (placeLocation.postalCode != null) {
                        return false;
                    }
                } else if (!this.postalCode.equals(placeLocation.postalCode)) {
                    return false;
                }
                if (this.province == null) {
                    if (placeLocation.province != null) {
                        return false;
                    }
                } else if (!this.province.equals(placeLocation.province)) {
                    return false;
                }
                if (this.street == null) {
                    if (placeLocation.street != null) {
                        return false;
                    }
                } else if (!this.street.equals(placeLocation.street)) {
                    return false;
                }
                if (this.uiId == null) {
                    if (placeLocation.uiId != null) {
                        return false;
                    }
                } else if (!this.uiId.equals(placeLocation.uiId)) {
                    return false;
                }
                // Reached only when all string fields match, so two records that differ only in
                // sharing state are not equal.
                return this.sharing.equals(placeLocation.sharing);
            }
        }
        return result;
    }
}
