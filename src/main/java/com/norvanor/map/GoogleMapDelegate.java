/*
 * Google Maps implementation of MapDelegate, built on MapView. It keeps markers and polylines in
 * maps keyed by string ids, so later calls can move, replace or look them up. The GoogleMap
 * arrives asynchronously: getMap() returns null until the ready callback stores it and attaches
 * the click handlers, and methods that need the map skip their work while it is null. The handlers
 * read the current listener fields at click time, so setting a listener only swaps a field.
 * MapDelegate's lifecycle methods are met by the ones inherited from MapView.
 */
package com.norvanor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import com.norvanor.log.Logger;
import com.norvanor.util.briroto.BrirotoHelper;
import com.briroto.android.a.af;
import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GoogleMapDelegate extends MapView implements MapDelegate {
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    /**
     * Null until onMapReady stores it; no other code here assigns it.
     */
    private GoogleMap googleMap;
    /**
     * One marker per id given to updateMarker. Entries are added or moved, but no code here
     * removes them.
     */
    private Map<String, Marker> markers = null;
    private Map<String, Polyline> polylines = null;
    /**
     * Guards so each Google click handler is installed at most once, even though attachListeners
     * is called from several places.
     */
    private boolean markerListenerAttached = false;
    private boolean mapClickAttached = false;
    /**
     * Set by selectMarker to the id of the chosen marker, or to null if the marker isn't in
     * markers; clearSelection resets it.
     */
    String selectedMarkerId = null;
    private final float defaultZoom = 14.0f;

    public GoogleMapDelegate(Context context) {
        super(context);
        MapsInitializer.initialize(context);
        this.polylines = new HashMap<>();
        this.markers = new HashMap<>();
    }

    /**
     * Returns the map if it is ready. Otherwise it requests the map with getMapAsync and returns
     * null, so callers must handle null. Each call made before the callback fires sends another
     * request.
     */
    public final synchronized GoogleMap getMap() {
        if (this.googleMap == null) {
            OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
                @Override
                public final void onMapReady(GoogleMap googleMap) {
                    // Stores the map and installs the click handlers, which also covers listeners
                    // set before the map was ready.
                    GoogleMapDelegate.this.googleMap = googleMap;
                    GoogleMapDelegate.this.attachListeners(GoogleMapDelegate.this.googleMap);
                }
            };
            getMapAsync(onMapReadyCallback);
        }
        return this.googleMap;
    }

    private void attachListeners(GoogleMap googleMap) {
        if (googleMap != null) {
            if (!this.markerListenerAttached) {
                GoogleMap.OnMarkerClickListener markerClickHandler = new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public final boolean onMarkerClick(Marker marker) {
                        if (GoogleMapDelegate.this.markerClickListener != null) {
                            GoogleMapDelegate.this.markerClickListener.onMarkerClick(marker);
                        }
                        // Returning true tells Google Maps the click is handled, so its default
                        // centering and info window are suppressed whatever the listener returns.
                        return true;
                    }
                };
                googleMap.setOnMarkerClickListener(markerClickHandler);
                this.markerListenerAttached = true;
            }
            if (!this.mapClickAttached) {
                GoogleMap.OnMapClickListener mapClickHandler = new GoogleMap.OnMapClickListener() {
                    @Override
                    public final void onMapClick(LatLng location) {
                        // The clicked position is dropped; listeners only learn that the map was
                        // clicked.
                        if (GoogleMapDelegate.this.mapClickListener != null) {
                            OnMapClickListener listener = GoogleMapDelegate.this.mapClickListener;
                            listener.onMapClick();
                        }
                    }
                };
                googleMap.setOnMapClickListener(mapClickHandler);
                this.mapClickAttached = true;
            }
        }
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void setZoomControlsEnabled(boolean enabled) {
        if (getMap() != null) {
            UiSettings settings = getMap().getUiSettings();
            settings.setZoomControlsEnabled(enabled);
        }
    }

    public final void setGesturesEnabled(boolean enabled) {
        if (getMap() != null) {
            UiSettings settings = getMap().getUiSettings();
            settings.setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public final void setCompassEnabled(boolean enabled) {
        if (getMap() != null) {
            UiSettings settings = getMap().getUiSettings();
            settings.setCompassEnabled(enabled);
        }
    }

    @Override
    public final void setInfoWindowAdapter(Object adapter) {
        if (adapter != null && (adapter instanceof GoogleMap.InfoWindowAdapter) && getMap() != null) {
            GoogleMap map = getMap();
            GoogleMap.InfoWindowAdapter infoWindowAdapter = (GoogleMap.InfoWindowAdapter) adapter;
            map.setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    /**
     * Points come from memberPresence.b(), with each item's d() as latitude and e() as longitude,
     * in list order. Any earlier polyline for memberId is removed from the map and from polylines
     * first, so each member has one line.
     */
    @Override
    public final void drawPolyline(ah memberPresence, String memberId) {
        if (getMap() != null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (i listItem : memberPresence.b()) {
                LatLng latLng = new LatLng(listItem.d(), listItem.e());
                polylineOptions.add(latLng);
            }
            polylineOptions.color(Color.BLUE);
            Polyline polyline = this.polylines.get(memberId);
            if (polyline != null) {
                polyline.remove();
                this.polylines.remove(memberId);
            }
            Polyline newPolyline = getMap().addPolyline(polylineOptions);
            this.polylines.put(memberId, newPolyline);
        }
    }

    /**
     * An existing marker only gets its rotation and position updated, and that path works even
     * before the map is ready. A new marker needs the map and is not created without it. Both
     * paths place the marker at the last item of itemList.
     */
    @Override
    public final void updateMarker(h<i> itemList, String markerId, int iconResId, al brirotoInvite) {
        // NaN means there is no usable rotation: an existing marker keeps its current rotation and
        // a new one gets the unrotated resource icon.
        float firstValidValue = BrirotoHelper.firstValidValue(itemList);
        if (this.markers.get(markerId) != null) {
            if (!Float.isNaN(firstValidValue)) {
                Marker marker = this.markers.get(markerId);
                marker.setRotation(firstValidValue);
            }
            Marker marker = this.markers.get(markerId);
            LatLng latLng = new LatLng(itemList.getLast().d(), itemList.getLast().e());
            marker.setPosition(latLng);
        } else if (getMap() != null) {
            Context context = getContext();
            double latitude = itemList.getLast().d();
            double longitude = itemList.getLast().e();
            BitmapDescriptor icon;
            if (!Float.isNaN(firstValidValue)) {
                // The rotated copy is handed to the descriptor and the decoded source is recycled
                // unless it was itself returned as the copy.
                Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), iconResId);
                Bitmap rotated = rotateBitmap(decodeResource, firstValidValue);
                icon = BitmapDescriptorFactory.fromBitmap(rotated);
                if (rotated != decodeResource) {
                    decodeResource.recycle();
                }
            } else {
                icon = BitmapDescriptorFactory.fromResource(iconResId);
            }
            MarkerOptions markerOptions = new MarkerOptions();
            // A flat marker with a centred anchor lies on the map surface and turns around its
            // middle when rotated.
            markerOptions.flat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(icon);
            markerOptions.title(brirotoInvite.a());
            markerOptions.snippet(null);
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            this.markers.put(markerId, getMap().addMarker(markerOptions));
        }
    }

    @Override
    public final void zoomToFit(boolean animate) {
        if (this.markers.size() != 0 && getMap() != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // After the loop this holds the last marker's position, which is the only position
            // when markers has exactly one entry.
            LatLng latLng = null;
            // Extend the bounds by every marker.
            for (Map.Entry<String, Marker> entry : this.markers.entrySet()) {
                latLng = entry.getValue().getPosition();
                builder.include(latLng);
            }
            if (this.markers.size() == 1) {
                if (animate) {
                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
                } else {
                    getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
                }
            } else {
                LatLngBounds latLngBounds = builder.build();
                LatLng southwest = latLngBounds.southwest;
                LatLng northeast = latLngBounds.northeast;
                double latitudeSpan = Math.abs(southwest.latitude - northeast.latitude);
                double longitudeSpan = Math.abs(southwest.longitude - northeast.longitude);
                // A span under 0.005 degrees is widened to exactly 0.01 around its middle; for a
                // span of 0.002, each side moves out by 0.004. Longitude is checked only when
                // latitude is wide enough, so at most one axis is padded.
                if (latitudeSpan < 0.005d) {
                    latLngBounds = new LatLngBounds(new LatLng(southwest.latitude - (0.005d - (latitudeSpan / 2.0d)), southwest.longitude), new LatLng(0.005d - (latitudeSpan / 2.0d) + northeast.latitude, northeast.longitude));
                } else {
                    if (longitudeSpan < 0.005d) {
                        latLngBounds = new LatLngBounds(new LatLng(southwest.latitude, southwest.longitude - (0.005d - (longitudeSpan / 2.0d))), new LatLng(northeast.latitude, 0.005d - (longitudeSpan / 2.0d) + northeast.longitude));
                    }
                }
                if (animate) {
                    // A padding of 0 puts the bounds at the view edges. newLatLngBounds without
                    // view sizes needs the map view to have been laid out.
                    getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                } else {
                    getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                }
            }
        }
    }

    @Override
    public final void moveToMarker(String markerId) {
        // markerId must be a key in markers; an unknown key leaves marker null here.
        if (markerId != null && getMap() != null) {
            Marker marker = this.markers.get(markerId);
            getMap().moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    @Override
    public final void focusOn(al brirotoInvite, boolean showMembers) {
        // Needs both the invite and its e() location. It centres on that location, then applies
        // defaultZoom as a separate camera move.
        if (brirotoInvite != null && brirotoInvite.e() != null && getMap() != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(brirotoInvite.e().d(), brirotoInvite.e().e())));
            getMap().moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
            if (showMembers) {
                // Members are matched to markers by f(), and only members that have a marker show
                // an info window.
                for (af member : brirotoInvite.h()) {
                    if (this.markers.get(member.f()) != null) {
                        this.markers.get(member.f()).showInfoWindow();
                    }
                }
            }
        }
    }

    /**
     * Objects that aren't a Marker are ignored. The marker is matched back to its id with equals
     * over each entry; if none matches, the id stays null and moveToMarker does nothing because of
     * its null check.
     */
    @Override
    public final void selectMarker(Object selected) {
        if (selected != null && (selected instanceof Marker)) {
            Marker marker = (Marker) selected;
            marker.showInfoWindow();
            String markerId = null;
            Iterator<Map.Entry<String, Marker>> it = this.markers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Marker> entry = it.next();
                if (entry.getValue().equals(marker)) {
                    markerId = entry.getKey();
                    break;
                }
            }
            this.selectedMarkerId = markerId;
            moveToMarker(this.selectedMarkerId);
        }
    }

    @Override
    public final void clearSelection() {
        this.selectedMarkerId = null;
    }

    /**
     * Rotates by f degrees into a new filtered bitmap. On OutOfMemoryError it returns the input
     * unchanged, which is why updateMarker compares references before recycling.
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

    /**
     * The listener may be set before or after the map is ready: attachListeners does nothing while
     * googleMap is null, and the ready callback installs the handler later.
     */
    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.markerClickListener = onMarkerClickListener;
        attachListeners(this.googleMap);
    }

    @Override
    public final void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.mapClickListener = onMapClickListener;
        attachListeners(this.googleMap);
    }
}
