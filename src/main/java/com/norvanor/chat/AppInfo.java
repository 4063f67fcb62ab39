/*
 * Holds one app's record as a mutable entity: string and flag fields are filled from JSON by
 * fromJson, the identity is appId, and a TriState is written through setExists and read through
 * getExists. fromJson only overwrites fields whose keys appear, so repeated calls merge partial
 * updates into one object. copy builds a field-by-field duplicate, and hashCode and equals both
 * cover every field, trustLevel included.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

public class AppInfo implements Entity {
    /**
     * Fields start as empty strings rather than null, so fromJson's defaults and the null branches
     * in hashCode and equals see a real value unless something assigns null directly.
     */
    public String appId = "";
    public String description = "";
    public String displayName = "";
    public String imagePath = "";
    public String installUrl = "";
    public String invokeUrl = "";
    public boolean isRegistered = false;
    /**
     * Not read by fromJson; setExists and getExists write and read it under the exists name,
     * starting from MAYBE.
     */
    public TriState trustLevel = TriState.MAYBE;

    public AppInfo() {
    }

    /**
     * Backs copy(): each of the eight fields is assigned directly, so the strings and the TriState
     * are shared with the source object.
     */
    private AppInfo(AppInfo entity) {
        this.appId = entity.appId;
        this.description = entity.description;
        this.displayName = entity.displayName;
        this.imagePath = entity.imagePath;
        this.installUrl = entity.installUrl;
        this.invokeUrl = entity.invokeUrl;
        this.isRegistered = entity.isRegistered;
        this.trustLevel = entity.trustLevel;
    }

    @Override
    public final String getId() {
        return this.appId;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // Each opt call passes the current value as its default, so a key missing from json leaves
        // that field as it was; for example {"displayName":"X"} changes displayName only.
        this.appId = json.optString("appId", this.appId);
        this.description = json.optString("description", this.description);
        this.displayName = json.optString("displayName", this.displayName);
        this.imagePath = json.optString("imagePath", this.imagePath);
        this.installUrl = json.optString("installUrl", this.installUrl);
        this.invokeUrl = json.optString("invokeUrl", this.invokeUrl);
        this.isRegistered = json.optBoolean("isRegistered", this.isRegistered);
    }

    @Override
    public final Entity copy() {
        return new AppInfo(this);
    }

    @Override
    public final void setExists(TriState trustLevel) {
        this.trustLevel = trustLevel;
    }

    @Override
    public final TriState getExists() {
        return this.trustLevel;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // A 31-multiplier fold starting from 31: each field's hash is added and the sum multiplied
        // by 31, so an empty appId gives (0+31)*31 = 961 here. Booleans add 1231 or 1237, the
        // values Boolean.hashCode uses, and trustLevel is added last with no further multiply.
        int hashCode = ((this.appId == null ? 0 : this.appId.hashCode()) + 31) * 31;
        hashCode = ((this.description == null ? 0 : this.description.hashCode()) + hashCode) * 31;
        hashCode = ((this.displayName == null ? 0 : this.displayName.hashCode()) + hashCode) * 31;
        hashCode = ((this.imagePath == null ? 0 : this.imagePath.hashCode()) + hashCode) * 31;
        hashCode = ((this.installUrl == null ? 0 : this.installUrl.hashCode()) + hashCode) * 31;
        hashCode = ((this.invokeUrl == null ? 0 : this.invokeUrl.hashCode()) + hashCode) * 31;
        hashCode = ((this.isRegistered ? 1231 : 1237) + hashCode) * 31;
        if (this.trustLevel != null) {
            i = this.trustLevel.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks the same fields as hashCode in the same order; a null string field equals only
        // another null.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AppInfo other = (AppInfo) obj;
        if (this.appId == null) {
            if (other.appId != null) {
                return false;
            }
        } else if (!this.appId.equals(other.appId)) {
            return false;
        }
        if (this.description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!this.description.equals(other.description)) {
            return false;
        }
        if (this.displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (this.imagePath == null) {
            if (other.imagePath != null) {
                return false;
            }
        } else if (!this.imagePath.equals(other.imagePath)) {
            return false;
        }
        if (this.installUrl == null) {
            if (other.installUrl != null) {
                return false;
            }
        } else if (!this.installUrl.equals(other.installUrl)) {
            return false;
        }
        if (this.invokeUrl == null) {
            if (other.invokeUrl != null) {
                return false;
            }
        } else if (!this.invokeUrl.equals(other.invokeUrl)) {
            return false;
        }
        if (this.isRegistered != other.isRegistered) {
            return false;
        }
        return this.trustLevel.equals(other.trustLevel);
    }
}
