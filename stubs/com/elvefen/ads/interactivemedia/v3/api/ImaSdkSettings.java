// Stand-in for the interactive media ads SDK (no registry serves it): the SDK's settings.
package com.elvefen.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
}
