// Stand-in for Android's vCard library (com.android.vcard): the parser of vCard 2.1.
package com.android.vcard;

public class VCardParser_V21 extends VCardParser {
    @Override
    String version() {
        return "2.1";
    }
}
