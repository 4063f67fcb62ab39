// Stand-in for Android's vCard library (com.android.vcard): told of each entry an interpreter completes.
package com.android.vcard;

public interface VCardEntryHandler {
    void onEntryCreated(VCardEntry entry);
}
