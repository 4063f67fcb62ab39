/*
 * Lets map screens drive one map backend without knowing which it is; MapProvider chooses the
 * backend and GoogleMapDelegate is one implementation. The host must forward the lifecycle
 * methods, as MapProviderFragment does.
 */
package com.norvanor.map;

import android.os.Bundle;
import android.view.View;

import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;

public interface MapDelegate {

    public interface OnMapClickListener {
        void onMapClick();
    }

    public interface OnMarkerClickListener {
        /**
         * GoogleMapDelegate ignores this return value and always reports the click as handled.
         */
        boolean onMarkerClick(Object marker);
    }

    void clearSelection();

    void drawPolyline(ah memberPresence, String memberId);

    View getView();

    void focusOn(al brirotoInvite, boolean showMembers);

    void moveToMarker(String markerId);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle bundle);

    /**
     * Typed as Object so each backend can pass its own marker type; GoogleMapDelegate ignores
     * anything that isn't a Marker.
     */
    void selectMarker(Object marker);

    void setCompassEnabled(boolean enabled);

    void setInfoWindowAdapter(Object adapter);

    void setOnMapClickListener(OnMapClickListener onMapClickListener);

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

    void setZoomControlsEnabled(boolean enabled);

    /**
     * Creates or moves the marker stored under markerId to the last item of itemList.
     * GoogleMapDelegate treats iconResId as a drawable resource id.
     */
    void updateMarker(h<i> itemList, String markerId, int iconResId, al brirotoInvite);

    void zoomToFit(boolean animate);
}
