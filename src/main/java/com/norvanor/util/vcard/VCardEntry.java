package com.norvanor.util.vcard;

import android.accounts.Account;

import com.b.a.d_2;
import com.b.a.l;

public class VCardEntry
        extends d_2 {
    public String pin = "";

    public VCardEntry() {
    }

    public VCardEntry(int vcardType, Account account) {
        super(vcardType, account);
    }

    @Override
    public final void a(l propertyEntry) {
        super.a(propertyEntry);
        // When the property's a field equals "X-RIM-PIN", its d field becomes pin. Otherwise pin
        // keeps its empty default.
        if ("X-RIM-PIN".equals(propertyEntry.a)) {
            this.pin = propertyEntry.d;
        }
    }
}
