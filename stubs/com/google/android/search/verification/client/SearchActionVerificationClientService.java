// Stand-in for Google's search-action verification client (not served by any registry): hands each voice action to performAction, unverified since the Google app cannot vouch for it here.
package com.google.android.search.verification.client;

import android.app.IntentService;
import android.content.Intent;

public abstract class SearchActionVerificationClientService extends IntentService {

    public SearchActionVerificationClientService() {
        super("SearchActionVerificationClientService");
    }

    /** Handles one voice action; isVerified tells whether the Google app vouched for its sender. */
    public abstract boolean performAction(Intent intent, boolean isVerified, android.os.Bundle options);

    /** In testing mode actions count as verified; the library's default is off. */
    public boolean isTestingMode() {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            performAction(intent, isTestingMode(), intent.getExtras());
        }
    }
}
