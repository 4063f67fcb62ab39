package com.norvanor.util.vcard;

import com.b.a.d_2;
import com.b.a.e_2;
import com.garrobex.ids.Ln;
import com.google.b.a.i;

public final class FirstEntryHandler
        implements e_2 {
    private int callCount = 0;
    public i<VCardEntry> firstEntry = i.e();

    @Override
    public final void a(d_2 entry) {
        // Only the first delivered entry is kept; later calls return at once.
        if (this.callCount > 0) {
            return;
        }
        this.callCount += 1;
        VCardEntry vCardEntry;
        try {
            // A failed cast is logged and stored as null instead of propagating.
            vCardEntry = (VCardEntry) VCardEntry.class.cast(entry);
        } catch (Exception localException) {
            Ln.w(localException);
            vCardEntry = null;
        }
        this.firstEntry = i.c(vCardEntry);
    }
}
