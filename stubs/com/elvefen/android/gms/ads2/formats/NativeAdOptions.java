// Stand-in for the Play services ads SDK's NativeAdOptions (no registry serves it).
package com.elvefen.android.gms.ads2.formats;

public final class NativeAdOptions {
    public final boolean returnUrlsForImageAssets;
    public final int imageOrientation;
    public final boolean requestMultipleImages;

    NativeAdOptions(Builder builder) {
        returnUrlsForImageAssets = builder.a;
        imageOrientation = builder.b;
        requestMultipleImages = builder.c;
    }

    public static final class Builder {
        /** Return image URLs instead of images. */
        public boolean a;
        /** Image orientation, 0 for any. */
        public int b;
        /** Ask for more than one image. */
        public boolean c;

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
