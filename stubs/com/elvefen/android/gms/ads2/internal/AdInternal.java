// Stand-in for the Play services ads SDK's host of a custom-rendered ad (no registry serves it): gets
// the ad's view, impressions and clicks.
package com.elvefen.android.gms.ads2.internal;

import android.view.View;

public interface AdInternal {
    void registerView(View view);

    void onImpression();

    void onClick();
}
