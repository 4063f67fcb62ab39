// Stand-in for Google's search-action verification client (not served by any registry): forwards the voice action it is started with to the app's verification service and closes.
package com.google.android.search.verification.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class SearchActionVerificationClientActivity extends Activity {

    /** The service that performs the forwarded actions. */
    public abstract Class<? extends SearchActionVerificationClientService> getServiceClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent action = new Intent(getIntent());
        action.setClass(this, getServiceClass());
        startService(action);
        finish();
    }
}
