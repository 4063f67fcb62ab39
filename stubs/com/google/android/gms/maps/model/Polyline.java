// Stand-in for Google Maps (Play services maps, not served here): a line on the map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = options.points;
        this.owner = owner;
    }


    public void remove() {
        owner.remove(this);
    }
}
