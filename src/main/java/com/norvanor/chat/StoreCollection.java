/*
 * Holds one store subscription of the user as a mutable entity keyed by id. It carries a name, two
 * purchase flags, an expiry time and a platformValue text. fromJson merges these from a JSON
 * object, exists is changed only by setExists, and copy and equals cover all seven fields.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * A subscription of the user in the store, keyed by id.
 */
public class StoreCollection implements Entity {
    public String id = "";
    public String name = "";
    public boolean purchased = false;
    public boolean showRepurchaseWarning = false;
    /**
     * Starts at 0 and is read with optLong, which also accepts numeric text in the JSON; no double
     * parsing takes place here.
     */
    public long expiryTime = 0L;
    public String platformValue = "";
    public TriState exists = TriState.MAYBE;

    public StoreCollection() {
    }

    private StoreCollection(StoreCollection other) {
        this.id = other.id;
        this.name = other.name;
        this.purchased = other.purchased;
        this.showRepurchaseWarning = other.showRepurchaseWarning;
        this.expiryTime = other.expiryTime;
        this.platformValue = other.platformValue;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.id = json.optString("id", this.id);
        this.name = json.optString("name", this.name);
        this.purchased = json.optBoolean("purchased", this.purchased);
        this.showRepurchaseWarning = json.optBoolean("showRepurchaseWarning", this.showRepurchaseWarning);
        this.expiryTime = json.optLong("expiryTime", this.expiryTime);
        this.platformValue = json.optString("platformValue", this.platformValue);
    }

    @Override
    public Entity copy() {
        return new StoreCollection(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        StoreCollection other = (StoreCollection) obj;
        // Compares all seven fields, so a change to purchased or showRepurchaseWarning alone makes
        // two collections unequal.
        return this.id.equals(other.id)
                && this.name.equals(other.name)
                && this.purchased == other.purchased
                && this.showRepurchaseWarning == other.showRepurchaseWarning
                && this.expiryTime == other.expiryTime
                && this.platformValue.equals(other.platformValue)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Hashes id, name, expiryTime, platformValue and exists but not the two booleans. Equal
        // objects still hash alike, while collections that differ only in those flags share a
        // hash.
        int result = 1;
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (int) (this.expiryTime ^ (this.expiryTime >>> 32));
        result = result * 31 + this.platformValue.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
