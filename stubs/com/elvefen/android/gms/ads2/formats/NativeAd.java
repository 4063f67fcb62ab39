// Stand-in for the Play services ads SDK's NativeAd (no registry serves it).
package com.elvefen.android.gms.ads2.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        /** The image's URI. */
        public abstract Uri b();
    }
}
