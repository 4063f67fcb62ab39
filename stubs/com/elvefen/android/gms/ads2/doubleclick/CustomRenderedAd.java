// Stand-in for the Play services ads SDK's CustomRenderedAd (no registry serves it): an ad that the
// app renders itself.
package com.elvefen.android.gms.ads2.doubleclick;

public interface CustomRenderedAd {
}
