package com.norvanor.map;

import android.os.Bundle;
import android.view.View;

import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.b.h;
import com.briroto.android.b.i;

public interface MapDelegate {

    public interface OnMapClickListener {
        /**
         * Receives no coordinates; GoogleMapDelegate drops the clicked position.
         */
        void onMapClick();
    }

    public interface OnMarkerClickListener {
        /**
         * Receives the backend's own marker object. GoogleMapDelegate ignores the returned value.
         */
        boolean onMarkerClick(Object obj);
    }

    void clearSelection();

    void drawPolyline(ah memberPresence, String str);

    View getView();

    void focusOn(al brirotoInvite, boolean z);

    void moveToMarker(String str);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle bundle);

    void selectMarker(Object obj);

    void setCompassEnabled(boolean z);

    void setInfoWindowAdapter(Object obj);

    void setOnMapClickListener(OnMapClickListener onMapClickListener);

    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

    void setZoomControlsEnabled(boolean z);

    /**
     * Creates or moves the marker stored under str to the last item of itemList. GoogleMapDelegate
     * treats i as a drawable resource id.
     */
    void updateMarker(h<i> itemList, String str, int i, al brirotoInvite);

    void zoomToFit(boolean z);
}
