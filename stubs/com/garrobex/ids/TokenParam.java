// Stand-in for the identity kit's token parameter: a name and its value.
package com.garrobex.ids;

public final class TokenParam {
    public final String name;
    public final String value;

    public TokenParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
