package com.norvanor.util.vcard;

import android.accounts.Account;

import com.android.vcard.VCardProperty;

public class VCardEntry
        extends com.android.vcard.VCardEntry {
    public String pin = "";

    public VCardEntry() {
    }

    public VCardEntry(int vcardType, Account account) {
        super(vcardType, account);
    }

    @Override
    public final void addProperty(VCardProperty propertyEntry) {
        super.addProperty(propertyEntry);
        // When the property's name is "X-RIM-PIN", its raw value becomes pin. Otherwise pin
        // keeps its empty default.
        if ("X-RIM-PIN".equals(propertyEntry.getName())) {
            this.pin = propertyEntry.getRawValue();
        }
    }
}
