// Stand-in for Android's vCard library (com.android.vcard): the parser of vCard 3.0.
package com.android.vcard;

public class VCardParser_V30 extends VCardParser {
    @Override
    String version() {
        return "3.0";
    }
}
