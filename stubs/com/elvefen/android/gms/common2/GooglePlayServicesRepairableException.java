// Stand-in for Google Play services' GooglePlayServicesRepairableException (no registry serves it).
package com.elvefen.android.gms.common2;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
