// Stand-in for the Play services ads SDK's AdListener (no registry serves it). a() closed, a(int)
// failed to load, b() left the app, c() opened, d() loaded.
package com.elvefen.android.gms.ads2;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdClosed() {
        a();
    }

    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }

    public void onAdLeftApplication() {
        b();
    }

    public void onAdOpened() {
        c();
    }

    public void onAdLoaded() {
        d();
    }
}
