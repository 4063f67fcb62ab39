package com.norvanor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.RemoteException;
import android.view.View;

import com.norvanor.log.Logger;
import com.norvanor.util.briroto.BrirotoHelper;
import com.elvefen.android.gms.common2.internal.zzac;
import com.briroto.android.a.af;
import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap$2;
import com.google.android.gms.maps.GoogleMap$23;
import com.google.android.gms.maps.GoogleMap$7;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The MapView is itself the delegate. Markers and polylines are kept by string key so later calls
 * update them instead of adding duplicates.
 */
public final class GoogleMapDelegate extends MapView implements MapDelegate {
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private GoogleMap googleMap;
    private Map<String, Marker> markers = null;
    private Map<String, Polyline> polylines = null;
    private boolean markerListenerAttached = false;
    private boolean mapClickAttached = false;
    String selectedMarkerId = null;
    private final float defaultZoom = 14.0f;

    public GoogleMapDelegate(Context context) {
        super(context);
        MapsInitializer.a(context);
        this.polylines = new HashMap<>();
        this.markers = new HashMap<>();
    }

    /**
     * The first call registers the ready callback. The method returns null until the map arrives,
     * then the cached map.
     */
    public final synchronized GoogleMap getMap() {
        if (this.googleMap == null) {
            OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
                @Override
                public final void a(GoogleMap googleMap) {
                    GoogleMapDelegate.this.googleMap = googleMap;
                    GoogleMapDelegate.this.attachListeners(GoogleMapDelegate.this.googleMap);
                }
            };
            // Throws unless called on the main thread.
            zzac.zzdj("getMapAsync() must be called on the main thread");
            // Hand the callback to the map delegate, or queue it until the delegate exists.
            MapView.zzb lifecycleDelegate = this.b;
            if (lifecycleDelegate.a != null) {
                lifecycleDelegate.a.a(onMapReadyCallback);
            } else {
                lifecycleDelegate.c.add(onMapReadyCallback);
            }
        }
        return this.googleMap;
    }

    /**
     * Each listener is registered at most once; the flags stop repeats from the setters. The
     * handlers read the current listener fields at click time, so swapping a listener needs no
     * re-registration. A null map is a no-op; the ready callback attaches later.
     */
    private void attachListeners(GoogleMap googleMap) {
        if (googleMap != null) {
            if (!this.markerListenerAttached) {
                GoogleMap.OnMarkerClickListener markerClickHandler = new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public final boolean a(Marker marker) {
                        if (GoogleMapDelegate.this.markerClickListener != null) {
                            GoogleMapDelegate.this.markerClickListener.onMarkerClick(marker);
                        }
                        // Returning true consumes the click, so the map's default marker behaviour
                        // never runs, even with no listener set.
                        return true;
                    }
                };
                try {
                    googleMap.a.a(new GoogleMap$2(markerClickHandler));
                    this.markerListenerAttached = true;
                } catch (RemoteException e) {
                    // RemoteException is rethrown unchecked, as in every call below.
                    throw new RuntimeRemoteException(e);
                }
            }
            if (!this.mapClickAttached) {
                GoogleMap.OnMapClickListener mapClickHandler = new GoogleMap.OnMapClickListener() {
                    @Override
                    public final void a(LatLng location) {
                        if (GoogleMapDelegate.this.mapClickListener != null) {
                            OnMapClickListener listener = GoogleMapDelegate.this.mapClickListener;
                            double d = location.a;
                            double d2 = location.b;
                            listener.onMapClick();
                        }
                    }
                };
                try {
                    googleMap.a.a(new GoogleMap$23(mapClickHandler));
                    this.mapClickAttached = true;
                } catch (RemoteException e2) {
                    throw new RuntimeRemoteException(e2);
                }
            }
        }
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void setZoomControlsEnabled(boolean z) {
        // Like the other setters, this does nothing before the map is ready, and the value is not
        // remembered for later.
        if (getMap() != null) {
            UiSettings settings = getMap().a();
            try {
                settings.a.a(z);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public final void setGesturesEnabled(boolean z) {
        if (getMap() != null) {
            UiSettings settings = getMap().a();
            try {
                settings.a.h(z);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final void setCompassEnabled(boolean z) {
        if (getMap() != null) {
            UiSettings settings = getMap().a();
            try {
                settings.a.b(z);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final void setInfoWindowAdapter(Object obj) {
        // Anything other than an InfoWindowAdapter is ignored.
        if (obj != null && (obj instanceof GoogleMap.InfoWindowAdapter) && getMap() != null) {
            GoogleMap map = getMap();
            GoogleMap.InfoWindowAdapter infoWindowAdapter = (GoogleMap.InfoWindowAdapter) obj;
            try {
                if (infoWindowAdapter == null) {
                    map.a.a((zzd) null);
                } else {
                    map.a.a(new GoogleMap$7(infoWindowAdapter));
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final void drawPolyline(ah memberPresence, String str) {
        if (getMap() != null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            // Points are added in the order memberPresence.b() returns them.
            for (i listItem : memberPresence.b()) {
                LatLng latLng = new LatLng(listItem.d(), listItem.e());
                polylineOptions.a.add(latLng);
            }
            // -16776961 equals 0xFF0000FF as a 32-bit int.
            polylineOptions.c = -16776961;
            Polyline polyline = this.polylines.get(str);
            // An existing polyline under the same key is removed from the map and the table first,
            // so each key has at most one line.
            if (polyline != null) {
                try {
                    polyline.a.a();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                this.polylines.remove(str);
            }
            Polyline newPolyline = getMap().a(polylineOptions);
            this.polylines.put(str, newPolyline);
        }
    }

    @Override
    public final void updateMarker(h<i> itemList, String str, int i, al brirotoInvite) {
        // NaN means no valid value was found. In that case an existing marker keeps its current
        // rotation, and a new one gets the unrotated icon.
        float firstValidValue = BrirotoHelper.firstValidValue(itemList);
        // An existing marker is updated even while getMap() is null. Only its rotation and
        // position change; the icon stays.
        if (this.markers.get(str) != null) {
            if (!Float.isNaN(firstValidValue)) {
                Marker marker = this.markers.get(str);
                try {
                    marker.a.a(firstValidValue);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
            Marker marker2 = this.markers.get(str);
            LatLng latLng = new LatLng(itemList.getLast().d(), itemList.getLast().e());
            try {
                marker2.a.a(latLng);
            } catch (RemoteException e2) {
                throw new RuntimeRemoteException(e2);
            }
        } else if (getMap() != null) {
            Context context = getContext();
            double d = itemList.getLast().d();
            double e3 = itemList.getLast().e();
            BitmapDescriptor a;
            if (!Float.isNaN(firstValidValue)) {
                // The rotated copy is handed to the descriptor and the decoded source is recycled.
                Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), i);
                a = BitmapDescriptorFactory.a(rotateBitmap(decodeResource, firstValidValue));
                decodeResource.recycle();
            } else {
                a = BitmapDescriptorFactory.a(i);
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.i = true;
            markerOptions.e = 0.5f;
            markerOptions.f = 0.5f;
            markerOptions.d = a;
            markerOptions.b = brirotoInvite.a();
            markerOptions.c = "TEST";
            markerOptions.i = true;
            LatLng latLng2 = new LatLng(d, e3);
            markerOptions.a = latLng2;
            this.markers.put(str, getMap().a(markerOptions));
        }
    }

    @Override
    public final void zoomToFit(boolean z) {
        // With no markers or no map, nothing happens.
        if (this.markers.size() != 0 && getMap() != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng latLng = null;
            // Extend the bounds by every marker, taking the shorter way around the antimeridian.
            for (Map.Entry<String, Marker> entry : this.markers.entrySet()) {
                latLng = entry.getValue().a();
                builder.a = Math.min(builder.a, latLng.a);
                builder.b = Math.max(builder.b, latLng.a);
                double d = latLng.b;
                // The first longitude falls through to also set builder.d, so both ends start
                // equal.
                if (Double.isNaN(builder.c)) {
                    builder.c = d;
                } else {
                    // When builder.c exceeds builder.d, the range wraps, so a value on either side
                    // counts as inside.
                    boolean contains = builder.c <= builder.d
                            ? builder.c <= d && d <= builder.d
                            : builder.c <= d || d <= builder.d;
                    if (contains) {
                        continue;
                    }
                    // Moves builder.c when LatLngBounds.a reports the smaller distance, otherwise
                    // builder.d.
                    if (LatLngBounds.a(builder.c, d) < LatLngBounds.b(builder.d, d)) {
                        builder.c = d;
                        continue;
                    }
                }
                builder.d = d;
            }
            // A single marker uses its position rather than a bounds, which would have no extent.
            if (this.markers.size() == 1) {
                if (z) {
                    getMap().b(CameraUpdateFactory.b(latLng));
                } else {
                    getMap().a(CameraUpdateFactory.b(latLng));
                }
            } else {
                // With two or more markers the loop always set builder.c, so this check holds.
                zzac.zza(!Double.isNaN(builder.c), "no included points");
                LatLngBounds latLngBounds = new LatLngBounds(new LatLng(builder.a, builder.c), new LatLng(builder.b, builder.d));
                LatLng latLng2 = latLngBounds.a;
                LatLng latLng3 = latLngBounds.b;
                double abs = Math.abs(latLng2.a - latLng3.a);
                double abs2 = Math.abs(latLng2.b - latLng3.b);
                // A first-axis span under 0.005 is widened to 0.010 around its middle; e.g. a span
                // of 0.002 moves each edge out by 0.004. The second axis is only checked when the
                // first was already wide enough.
                if (abs < 0.005d) {
                    latLngBounds = new LatLngBounds(new LatLng(latLng2.a - (0.005d - (abs / 2.0d)), latLng2.b), new LatLng(0.005d - (abs / 2.0d) + latLng3.a, latLng3.b));
                } else {
                    if (abs2 < 0.005d) {
                        latLngBounds = new LatLngBounds(new LatLng(latLng2.a, latLng2.b - (0.005d - (abs2 / 2.0d))), new LatLng(latLng3.a, 0.005d - (abs2 / 2.0d) + latLng3.b));
                    }
                }
                if (z) {
                    getMap().b(CameraUpdateFactory.a(latLngBounds));
                } else {
                    getMap().a(CameraUpdateFactory.a(latLngBounds));
                }
            }
        }
    }

    @Override
    public final void moveToMarker(String str) {
        // str must be a key in markers; an unknown key leaves marker null here.
        if (str != null && getMap() != null) {
            Marker marker = this.markers.get(str);
            getMap().a(CameraUpdateFactory.a(marker.a()));
        }
    }

    @Override
    public final void focusOn(al brirotoInvite, boolean z) {
        // Needs an invite with a non-null e() and a ready map. Both camera updates are applied, in
        // this order.
        if (brirotoInvite != null && brirotoInvite.e() != null && getMap() != null) {
            getMap().a(CameraUpdateFactory.a(new LatLng(brirotoInvite.e().d(), brirotoInvite.e().e())));
            getMap().a(CameraUpdateFactory.a());
            if (z) {
                for (af member : brirotoInvite.h()) {
                    if (this.markers.get(member.f()) != null) {
                        this.markers.get(member.f()).c();
                    }
                }
            }
        }
    }

    @Override
    public final void selectMarker(Object obj) {
        // The key is found by equals. A marker not in the table sets selectedMarkerId to null, and
        // moveToMarker then does nothing.
        if (obj != null && (obj instanceof Marker)) {
            Marker marker = (Marker) obj;
            marker.c();
            String str = null;
            Iterator<Map.Entry<String, Marker>> it = this.markers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Marker> entry = it.next();
                if (entry.getValue().equals(marker)) {
                    str = entry.getKey();
                    break;
                }
            }
            this.selectedMarkerId = str;
            moveToMarker(this.selectedMarkerId);
        }
    }

    @Override
    public final void clearSelection() {
        this.selectedMarkerId = null;
    }

    /**
     * On OutOfMemoryError the input bitmap is returned unrotated.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float f) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(f);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Logger.error(e, "Out of memory exception during creation of bitmap", new Object[0]);
            return bitmap;
        }
    }

    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        // Attaching now covers a map that is already ready; otherwise the ready callback attaches.
        this.markerClickListener = onMarkerClickListener;
        attachListeners(this.googleMap);
    }

    @Override
    public final void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.mapClickListener = onMapClickListener;
        attachListeners(this.googleMap);
    }
}
