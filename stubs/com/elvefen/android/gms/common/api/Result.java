// Stand-in for Google Play services' Result (no registry serves it): anything that carries a Status.
package com.elvefen.android.gms.common.api;

public interface Result {
    Status getStatus();
}
