// Stand-in for Google Play services' Api (no registry serves it): names an API a client asks for.
package com.elvefen.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }

    /** The connected client of an API, which its calls run against. */
    public interface Client {
    }
}
