package com.norvanor.util.cloud;

import com.norvanor.R;
import com.norvanor.chat.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user found in the company's cloud directory. linkedUser is the messaging user the directory
 * entry belongs to, once known; otherwise null.
 */
public final class CloudUser {
    public long userId;
    public long regId;
    public String email = "";
    public String displayName = "";
    public String pin = "";
    /** A line about the entry (title, department) shown under its name; "" when none. */
    public String info = "";
    public UserProfile linkedUser;
    public JSONObject attributes = new JSONObject();

    public String getDisplayName() {
        return this.displayName;
    }

    /** Directory entries carry no picture of their own. */
    public int getAvatar() {
        return R.drawable.default_avatar;
    }

    /**
     * The directory entry's profile fields (firstName, lastName, title, department, email).
     */
    public JSONObject getAttributes() {
        return this.attributes;
    }

    /**
     * The form CloudUserParser reads back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", this.userId).put("regId", this.regId).put("email", this.email)
                    .put("displayName", this.displayName).put("pin", this.pin).put("info", this.info)
                    .put("attributes", this.attributes);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Keys missing from json leave the defaults.
     */
    public static CloudUser fromJson(JSONObject json) {
        CloudUser user = new CloudUser();
        user.userId = json.optLong("userId", user.userId);
        user.regId = json.optLong("regId", user.regId);
        user.email = json.optString("email", user.email);
        user.displayName = json.optString("displayName", user.displayName);
        user.pin = json.optString("pin", user.pin);
        user.info = json.optString("info", user.info);
        if (json.optJSONObject("attributes") != null) {
            user.attributes = json.optJSONObject("attributes");
        }
        return user;
    }
}
