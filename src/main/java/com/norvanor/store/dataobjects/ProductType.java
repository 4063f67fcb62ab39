/*
 * Maps product type codes to enum constants and back; toString returns the code, so
 * fromString(t.toString()) returns t for every constant.
 */
package com.norvanor.store.dataobjects;

public enum ProductType {
    APP("APP"),
    WEB("WEB"),
    SUB("SUB"),
    ADVANCED_WEB("ADVANCED_WEB"),
    COL("COL"),
    STK("STK"),
    UNSPECIFIED("");

    /**
     * The code string that toString returns for this constant.
     */
    private final String value;

    ProductType(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so null, lowercase or unknown codes all yield
     * UNSPECIFIED.
     */
    public static ProductType fromString(String value) {
        ProductType out = UNSPECIFIED;

        if ("APP".equals(value)) {
            out = APP;
        } else if ("WEB".equals(value)) {
            out = WEB;
        } else if ("SUB".equals(value)) {
            out = SUB;
        } else if ("ADVANCED_WEB".equals(value)) {
            out = ADVANCED_WEB;
        } else if ("COL".equals(value)) {
            out = COL;
        } else if ("STK".equals(value)) {
            out = STK;
        } else {
            out = UNSPECIFIED;
        }

        return out;
    }

    @Override
    public final String toString() {
        return value;
    }
}
