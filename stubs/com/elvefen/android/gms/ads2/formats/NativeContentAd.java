// Stand-in for the Play services ads SDK's NativeContentAd (no registry serves it).
package com.elvefen.android.gms.ads2.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void a(NativeContentAd ad);
    }

    /** A description of the ad for logs. */
    public abstract CharSequence b();

    /** The ad's images. */
    public abstract List<NativeAd.Image> c();

    /** The ad's icon or logo. */
    public abstract NativeAd.Image e();

    /** The headline. */
    public abstract CharSequence f();
}
