/*
 * Turns one carrier entry of a JSON billing configuration into an enabled flag and a store kind.
 * parse returns null instead of throwing when a required key is missing, and StoreType maps store
 * codes to a small enum with UNKW as the catch-all.
 */
package com.norvanor.store.dataobjects;

import com.norvanor.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnabledCarrierInfo implements Serializable {

    public boolean enabled;
    private StoreType store;

    private EnabledCarrierInfo(boolean e, StoreType s) {
        enabled = e;
        store = s;
    }

    public static EnabledCarrierInfo parse(JSONObject data) {
        EnabledCarrierInfo out = null;

        try {
            StoreType store = StoreType.fromString(data.getString("store"));
            // Only the exact, case-sensitive string "Y" enables the carrier; "y" or "yes" give
            // false.
            boolean enabled = data.getString("subenabled").compareTo("Y") == 0;
            out = new EnabledCarrierInfo(enabled, store);
        } catch (JSONException e) {
            Logger.info("Parsing EnabledCarrierInfo failed.");
        }

        return out;
    }

    public enum StoreType {
        UNKW,
        GOOG,
        AMZN;

        public static StoreType fromString(String store) {
            // Any code other than exactly GOOG or AMZN maps to UNKW, and a null argument throws.
            StoreType out = UNKW;

            if (store.equals("GOOG")) {
                out = GOOG;
            } else if (store.equals("AMZN")) {
                out = AMZN;
            }

            return out;
        }
    }
}
