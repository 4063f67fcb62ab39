/*
 * Keeps only the first entry a parser reports, as an Optional left absent when that entry is not
 * this package's VCardEntry.
 */
package com.norvanor.util.vcard;

import com.android.vcard.VCardEntryHandler;
import com.garrobex.ids.Ln;
import com.google.common.base.Optional;

public final class FirstEntryHandler
        implements VCardEntryHandler {
    private int callCount = 0;
    public Optional<VCardEntry> firstEntry = Optional.absent();

    @Override
    public final void onEntryCreated(com.android.vcard.VCardEntry entry) {
        if (this.callCount > 0) {
            return;
        }
        // Counting before the cast means a first entry that fails the cast still blocks every
        // later one.
        this.callCount += 1;
        VCardEntry vCardEntry;
        try {
            vCardEntry = (VCardEntry) VCardEntry.class.cast(entry);
        } catch (Exception e) {
            Ln.w(e, "entry is not a VCardEntry");
            vCardEntry = null;
        }
        this.firstEntry = Optional.fromNullable(vCardEntry);
    }
}
