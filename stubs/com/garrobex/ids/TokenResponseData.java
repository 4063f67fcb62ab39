// Stand-in for the identity kit's token answer read from the cache.
package com.garrobex.ids;

public final class TokenResponseData {
    public int errorCode;
    public String token;
    public TokenParam[] params;
}
