/*
 * Fetches the phone number, secondary id and username through one IDS properties request, which an
 * AsyncTask started by the constructor issues. The success callback copies each matching property
 * into the public field of the same meaning. The failure callback leaves the fields as they were.
 * Both callbacks set fetchDone to true, so isDone or an observer of fetchDone learns that the
 * request finished, not that it succeeded. Calling startFetch again repeats the request and
 * overwrites the fields.
 */
package com.norvanor.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrobex.ids.IDS;
import com.garrobex.ids.IFailureCallback;
import com.garrobex.ids.IGetPropertiesCallback;
import com.garrobex.ids.Property;
import com.garrobex.ids.RequestId;
import com.norvanor.log.Logger;

public final class BbidUserPropertiesFetcher {
    /**
     * Starts false, becomes true once either callback runs, and is set back to false by each
     * startFetch that finds it true.
     */
    public final ObservableValue<Boolean> fetchDone = new ObservableValue(Boolean.valueOf(false));
    /**
     * The three fields hold empty strings until a successful response names them. A returned value
     * is stored even when it is empty or null, and it replaces whatever an earlier fetch stored.
     */
    public String phone = "";
    public String secondaryId = "";
    public String username = "";

    final class BbidDataFetcherTask extends AsyncTask<Void, Void, Void> {
        private BbidDataFetcherTask() {
        }

        @Override
        protected final Void doInBackground(Void... voidArr) {
            RequestId requestId = new RequestId();
            // The success callback matches only these three names and skips any other name in the
            // response.
            IDS.ids_get_properties_from_server(null, 0, new String[]{"urn:bbid:phone", "urn:bbid:secondaryid", "urn:bbid:username"}, new IGetPropertiesCallback() {
                @Override
                public final void call(int reqId, Property[] properties) {
                    Logger.debug("BbidUserPropertiesFetcher: getting data success");
                    // An empty or null array still counts as finished: the loop is skipped,
                    // fetchDone is set below, and the fields keep their previous values.
                    if (properties == null || properties.length == 0) {
                        Logger.error("BbidUserPropertiesFetcher: got empty properties array for request");
                    } else {
                        for (Property property : properties) {
                            if ("urn:bbid:phone".equals(property.name)) {
                                String value = property.value;
                                if (TextUtils.isEmpty(value)) {
                                    Logger.warn("BbidUserPropertiesFetcher: got empty value for request %s", "urn:bbid:phone");
                                } else {
                                    Logger.debug("BbidUserPropertiesFetcher: urn:bbid:phone" + "=" + value);
                                }
                                BbidUserPropertiesFetcher.this.phone = value;
                            } else if ("urn:bbid:username".equals(property.name)) {
                                String value = property.value;
                                if (TextUtils.isEmpty(value)) {
                                    Logger.warn("BbidUserPropertiesFetcher: got empty value for request %s", "urn:bbid:username");
                                } else {
                                    Logger.debug("BbidUserPropertiesFetcher: urn:bbid:username" + "=" + value);
                                }
                                BbidUserPropertiesFetcher.this.username = value;
                            } else if ("urn:bbid:secondaryid".equals(property.name)) {
                                String value = property.value;
                                if (TextUtils.isEmpty(value)) {
                                    Logger.warn("BbidUserPropertiesFetcher: got empty value for request %s", "urn:bbid:secondaryid");
                                } else {
                                    Logger.debug("BbidUserPropertiesFetcher: urn:bbid:secondaryid" + "=" + value);
                                }
                                BbidUserPropertiesFetcher.this.secondaryId = value;
                            }
                        }
                    }
                    BbidUserPropertiesFetcher.this.fetchDone.setValue(Boolean.valueOf(true));
                }
            }, new IFailureCallback() {
                @Override
                public final void call(int requestId, int errorCode, String errorMessage) {
                    // The flag is set before logging, and no field is touched, so values from an
                    // earlier successful fetch remain readable.
                    BbidUserPropertiesFetcher.this.fetchDone.setValue(Boolean.valueOf(true));
                    Logger.error("BbidUserPropertiesFetcher: BBID requestProperties requestId=%d, failed result=%d info=%s\n", Integer.valueOf(requestId), Integer.valueOf(errorCode), errorMessage);
                }
            }, requestId);
            return null;
        }
    }

    public BbidUserPropertiesFetcher() {
        startFetch();
    }

    public final void startFetch() {
        Logger.debug("BbidUserPropertiesFetcher: starting mBbidDataFetcherTask");
        // Only a finished flag is reset, so a repeated call shows the new request as pending until
        // one of its callbacks sets the flag true again.
        if (this.fetchDone.getValue().booleanValue()) {
            this.fetchDone.setValue(Boolean.valueOf(false));
        }
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new BbidDataFetcherTask().execute(new Void[0]);
    }

    public final boolean isDone() {
        return this.fetchDone.getValue().booleanValue();
    }
}
