// Stand-in for the identity kit's contact enhancement client, which no registry serves: there is no
// enhancement server here, so every request fails with an IOException.
package com.garrobex.bbid;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public final class PykEnhancer {
    private final String environment;

    public PykEnhancer(Context context, String environment, String pin) {
        this.environment = environment;
    }

    /** Looks up the e-mails; returns the server's JSON answer. */
    public String enhance(List<String> emails) throws IOException {
        throw new IOException("No contact enhancement server for environment " + environment);
    }
}
