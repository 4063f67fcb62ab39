// Stand-in for the com.mod.libs helper library's setting names.
package com.mod.libs;

public final class Const {
    /** Name of the setting that sends picked profile pictures to the editor instead of the crop screen. */
    public static final String CheckBoxNoCrop = "CheckBoxNoCrop";

    private Const() {
    }
}
