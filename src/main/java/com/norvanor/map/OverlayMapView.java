/*
 * Implements MapDelegate as a subclass of x. Markers and their overlays are tracked in two maps
 * keyed by invite id, and polylines in a map keyed by member id. updateMarker and drawPolyline add
 * overlays through getOverlays() and record them. zoomToFit, moveToMarker, focusOn and
 * selectMarker read the markers map and steer the view's controller, skipping controller calls
 * whenever getController() returns null. clusterView is shared by the click, focus, selection and
 * zoom paths, each of which hands it markers or calls its a() method.
 */
package com.norvanor.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.briroto.android.a.af;
import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;
import com.norvanor.util.briroto.BrirotoHelper;
import com.h.a.a.ac;
import com.h.a.a.ae;
import com.h.a.a.b_2;
import com.h.a.a.c_2;
import com.h.a.a.e_2;
import com.h.a.a.k;
import com.h.a.a.p;
import com.h.a.a.t;
import com.h.a.a.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class OverlayMapView extends x implements MapDelegate {
    private b_2 clusterView;
    private Map<String, ae> markers = null;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private Map<String, p> polylines = null;
    /**
     * Parallel to markers: each invite id maps to both its marker and the overlay that holds it,
     * so the two can be removed together.
     */
    private final Map<String, e_2> markerOverlays = new HashMap<>();
    String selectedId = null;

    public OverlayMapView(Context context) {
        super(context);
        this.polylines = new HashMap<>();
        this.markers = new HashMap<>();
        this.clusterView = new b_2(this);
        // A click calls a() on the clicked view only when that view is a b_2.
        this.clusterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (v != null && (v instanceof b_2)) {
                    ((b_2) v).a();
                }
            }
        });
        setClickable(true);
        super.setBuiltInZoomControls(true);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void onCreate(Bundle savedState) {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onDestroy() {
        // Only onDestroy does any work; the other lifecycle and option callbacks are empty.
        super.h();
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void setCompassEnabled(boolean compassState) {
    }

    @Override
    public final void setZoomControlsEnabled(boolean zoomEnabled) {
        super.setBuiltInZoomControls(zoomEnabled);
    }

    public final void setGesturesEnabled(boolean gesturesEnabled) {
    }

    @Override
    public final void setInfoWindowAdapter(Object adapter) {
    }

    @Override
    public final void updateMarker(h<i> points, String inviteId, int icon, al invite) {
        BrirotoHelper.firstValidValue(points);
        // An existing entry for the same id is first removed from both maps and from the overlay
        // list, so each invite keeps at most one marker overlay.
        if (this.markers.get(inviteId) != null) {
            this.markers.remove(inviteId);
            getOverlays().remove(this.markerOverlays.remove(inviteId));
        }
        Drawable markerGraphic = getResources().getDrawable(icon);
        // The bounds put the drawable's bottom centre at the anchor: a 40 by 60 icon gets left
        // -20, top -60, right 20 and bottom 0.
        markerGraphic.setBounds(0 - (markerGraphic.getIntrinsicWidth() / 2), 0 - markerGraphic.getIntrinsicHeight(), markerGraphic.getIntrinsicWidth() / 2, 0);
        e_2 overLayMarker = new e_2(markerGraphic);
        // Only the last element of points positions the marker.
        ae marker = new ae(new k(points.getLast().d(), points.getLast().e()), invite.c(), BrirotoHelper.formatExpiry(invite));
        marker.a(markerGraphic);
        overLayMarker.a(marker);
        overLayMarker.a(new ac.a_2() {
            @Override
            public final void a() {
                // Runs only for a non-negative index. The marker the overlay returns for that
                // index goes to clusterView, then to markerClickListener if one is set.
                int index = overLayMarker.b;
                if (index >= 0) {
                    ae marker = overLayMarker.c(index);
                    OverlayMapView.this.clusterView.a(marker);
                    if (OverlayMapView.this.markerClickListener != null) {
                        OverlayMapView.this.markerClickListener.onMarkerClick(marker);
                    }
                }
            }
        });
        getOverlays().add(overLayMarker);
        this.markers.put(inviteId, marker);
        this.markerOverlays.put(inviteId, overLayMarker);
    }

    @Override
    public final void drawPolyline(ah presence, String memberId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        ArrayList<k> pointsArray = new ArrayList<>();
        for (i loc : presence.b()) {
            pointsArray.add(new k(loc.d(), loc.e()));
        }
        // The previous polyline for this member is taken off the overlays, has c() called on it
        // and is dropped from the map before the new one is added.
        p _polyline = this.polylines.get(memberId);
        if (_polyline != null) {
            getOverlays().remove(_polyline);
            _polyline.c();
            this.polylines.remove(memberId);
        }
        p polyline = new p(paint);
        c_2 mapCoordBox = c_2.a(pointsArray);
        // The new polyline's fields are filled directly with the point list, a box computed from
        // those points, an empty list sized to the point count, and null.
        polyline.b = pointsArray;
        polyline.e = mapCoordBox;
        polyline.c = new ArrayList<>(pointsArray.size());
        polyline.d = null;
        getOverlays().add(polyline);
        this.polylines.put(memberId, polyline);
    }

    @Override
    public final void zoomToFit(boolean animate) {
        // With no markers nothing happens.
        if (this.markers.size() != 0) {
            k point = null;
            ArrayList<k> points = new ArrayList<>();
            for (Map.Entry<String, ae> entry : this.markers.entrySet()) {
                point = entry.getValue().a();
                points.add(point);
            }
            // With one marker, the controller gets 16 and then a copy of that marker's point. With
            // more than one marker, the box around all points is sent instead.
            if (points.size() == 1) {
                if (getController() != null) {
                    k lastPoint = new k(point.a(), point.b());
                    getController().a(16);
                    getController().a(lastPoint);
                }
            } else {
                this.clusterView.a();
                if (getController() != null) {
                    t controller = getController();
                    c_2 mapCoordBox = c_2.a(points);
                    t.a_2 controllerHandler = controller.c;
                    // Ask the controller to zoom to the bounding box of all markers.
                    Message msg = Message.obtain();
                    // The box's two corners travel as four int extras under the ul_ and lr_
                    // latitude and longitude keys.
                    msg.getData().putInt("ul_latitude", mapCoordBox.a.a);
                    msg.getData().putInt("ul_longitude", mapCoordBox.a.b);
                    msg.getData().putInt("lr_latitude", mapCoordBox.b.a);
                    msg.getData().putInt("lr_longitude", mapCoordBox.b.b);
                    msg.what = 3;
                    controllerHandler.a(msg);
                    getController().b();
                }
            }
        }
    }

    @Override
    public final void moveToMarker(String id) {
        if (id != null && getController() != null) {
            // id must be a key in markers; a null id is ignored.
            getController().a(this.markers.get(id).a());
        }
    }

    @Override
    public final void focusOn(al invite, boolean isInCluster) {
        if (invite != null && invite.e() != null) {
            if (getController() != null) {
                k point = new k(invite.e().d(), invite.e().e());
                // Requires the invite and its e() value; the controller receives 20 and then the
                // point built from e().
                getController().a(20);
                getController().a(point);
            }
            if (isInCluster) {
                Iterator it = invite.h().iterator();
                while (it.hasNext()) {
                    // Ids from invite.h() with no stored marker are skipped.
                    ae marker = this.markers.get(((af) it.next()).f());
                    if (marker != null) {
                        this.clusterView.a(marker);
                    }
                }
            }
        }
    }

    @Override
    public final void selectMarker(Object marker) {
        if (marker != null && (marker instanceof ae)) {
            ae selectedMarker = (ae) marker;
            this.clusterView.a(selectedMarker);
            // A linear search finds the id whose marker equals the argument. If none matches,
            // selectedId becomes null and moveToMarker does nothing.
            Iterator<Map.Entry<String, ae>> it = this.markers.entrySet().iterator();
            String markerId = null;
            while (it.hasNext()) {
                Map.Entry<String, ae> entry = it.next();
                if (entry.getValue().equals(selectedMarker)) {
                    markerId = entry.getKey();
                    break;
                }
            }
            this.selectedId = markerId;
            moveToMarker(this.selectedId);
        }
    }

    @Override
    public final void clearSelection() {
        this.selectedId = null;
        this.clusterView.a();
    }

    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    @Override
    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }
}
