/*
 * Fragment that hosts the MapDelegate that MapProvider creates. onAttach picks the backend and
 * onCreateView returns its view. Each lifecycle callback is forwarded after the super call,
 * because a map view draws only if its host passes these calls on. Every forward is skipped when
 * no backend exists.
 */
package com.norvanor.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapProviderFragment extends Fragment {
    public MapDelegate provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so provider is set by now. If no backend exists it is
        // null, and every callback here skips it.
        if (this.provider != null) {
            this.provider.onCreate(savedInstanceState);
        }
        // Asks for the Google map early, so the map and its click handlers are likely in place by
        // the time the screen uses them.
        if (this.provider instanceof GoogleMapDelegate) {
            ((GoogleMapDelegate) this.provider).getMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no provider, the fragment shows no view.
        return this.provider != null ? this.provider.getView() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach creates a new delegate, replacing any earlier one.
        this.provider = MapProvider.createProvider(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.provider != null) {
            this.provider.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.provider != null) {
            this.provider.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.provider != null) {
            this.provider.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.provider != null) {
            this.provider.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.provider != null) {
            this.provider.onDestroy();
        }
    }
}
