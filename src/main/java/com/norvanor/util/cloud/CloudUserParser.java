package com.norvanor.util.cloud;

import com.norvanor.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the selected cloud directory users that a picker hands back as a JSON array string.
 */
public final class CloudUserParser {
    private CloudUserParser() {
    }

    /**
     * Null, empty or malformed text gives an empty array.
     */
    public static JSONArray parse(String selectedUsers) {
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(selectedUsers);
        } catch (JSONException e) {
            Logger.error(e, "CloudUserParser: selected users not readable");
            return new JSONArray();
        }
    }

    /**
     * Entries that are not objects are skipped.
     */
    public static List<CloudUser> toUsers(JSONArray users) {
        List<CloudUser> result = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i) != null) {
                result.add(CloudUser.fromJson(users.optJSONObject(i)));
            }
        }
        return result;
    }
}
