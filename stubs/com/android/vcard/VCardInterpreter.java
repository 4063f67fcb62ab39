// Stand-in for Android's vCard library (com.android.vcard): receives the parts of a vCard as the parser reads them.
package com.android.vcard;

public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
