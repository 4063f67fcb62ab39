// Stand-in for the identity kit's user property: a name and its value.
package com.garrobex.ids;

public final class Property {
    public final String name;
    public final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
