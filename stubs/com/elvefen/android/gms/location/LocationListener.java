// Stand-in for Google Play services' location LocationListener (no registry serves it).
package com.elvefen.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
