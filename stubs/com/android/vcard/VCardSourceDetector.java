// Stand-in for Android's vCard library (com.android.vcard): an interpreter that notes the properties it sees, from which the vCard's origin can be told.
package com.android.vcard;

import java.util.HashSet;
import java.util.Set;

public class VCardSourceDetector implements VCardInterpreter {
    private final Set<String> propertyNames = new HashSet<>();

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onVCardEnded() {
    }

    @Override
    public void onEntryStarted() {
    }

    @Override
    public void onEntryEnded() {
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        propertyNames.add(property.getName());
    }
}
