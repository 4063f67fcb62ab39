/*
 * Builds a payment configuration from a JSON string and decides whether carrier billing applies to
 * the current SIM. parse reads the required top-level keys, then compares each entry of the
 * carrier list with an id made from the store code and the SIM's MCC/MNC. The first match supplies
 * the carrier info and sets enabled. A missing or mistyped required key makes parse log and return
 * null, while empty() gives a placeholder whose numeric fields are all unset.
 */
package com.norvanor.store.dataobjects;

import android.content.Context;

import com.norvanor.log.Logger;
import com.norvanor.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfig {
    /**
     * Sentinel for a numeric field with no value; hasVersion is derived by comparing version
     * against it.
     */
    private static int UNSET = -1;
    public boolean enabled;
    public boolean hasVersion;
    public String hostedUrl;
    public EnabledCarrierInfo carrierInfo;
    private int version;
    private long cacheDuration;
    private int cachedVersion;

    private PaymentConfig(boolean enabled,
                          int version,
                          long cacheDuration,
                          int cachedVersion,
                          String hostedUrl,
                          EnabledCarrierInfo carrierInfo) {
        this.enabled = enabled;
        this.version = version;
        this.cacheDuration = cacheDuration;
        this.cachedVersion = cachedVersion;
        this.hostedUrl = hostedUrl;
        // hasVersion is false only when version equals UNSET, so a parsed version of -1 also reads
        // as unversioned.
        this.hasVersion = (version != UNSET);
        this.carrierInfo = carrierInfo;
    }

    public static PaymentConfig parse(String data,
                                      Context context,
                                      EnabledCarrierInfo.StoreType store) {
        PaymentConfig out = null;

        try {
            JSONObject _data = new JSONObject(data);

            // start traversal
            int version = _data.getInt("version");
            long cacheDuration = _data.getLong("cacheduration");
            int cachedVersion = _data.getInt("cachedversion");
            String hostedUrl = _data.getString("bangohostedurl");
            boolean enabled = false;
            EnabledCarrierInfo carrierInfo = null;
            // getJSONObject throws when the key is absent, so a config without carrier billing
            // info fails the whole parse and yields null.
            JSONObject carrierData = _data.getJSONObject("carrierbillinginfo");

            if (carrierData != null) {
                String mccmnc = NetworkUtils.getSimMccMnc(context);
                mccmnc = mccmnc.replace(":", "");

                if (mccmnc != null && !mccmnc.isEmpty()) {
                    // Example: store GOOG and a SIM code "310:260" become the id "GOOG310260" once
                    // the colon is stripped.
                    String id = store.toString() + mccmnc;

                    JSONArray carriers = carrierData.getJSONArray("enabledcarriers");

                    for (int i = 0; i < carriers.length(); ++i) {
                        JSONObject carrier = carriers.getJSONObject(i);
                        String carrierId = carrier.getString("id");

                        if (carrierId != null && carrierId.equals(id)) {
                            carrierInfo = EnabledCarrierInfo.parse(carriers
                                    .getJSONObject(i));
                            // enabled only records that an id matched; carrierInfo can still be
                            // null if that entry lacks store or subenabled, and carrierInfo's own
                            // enabled flag is independent of this one.
                            enabled = true;

                            break; // we found it.
                        }
                    }
                }
            }

            // finalize
            out = new PaymentConfig(enabled,
                    version,
                    cacheDuration,
                    cachedVersion,
                    hostedUrl,
                    carrierInfo);
        } catch (JSONException e) {
            Logger.info("Parsing PaymentConfig failed.");
        }

        return out;
    }

    public static PaymentConfig empty() {
        PaymentConfig ret = new PaymentConfig(false,
                UNSET,
                UNSET,
                UNSET,
                "",
                null);
        return ret;
    }
}
