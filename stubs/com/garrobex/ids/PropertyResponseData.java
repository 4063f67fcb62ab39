// Stand-in for the identity kit's properties answer read from the cache.
package com.garrobex.ids;

public final class PropertyResponseData {
    public int errorCode;
    public Property[] properties;
}
