// Stand-in for the identity kit's form body: URL-encoded name=value pairs.
package com.garrobex.ids;

import android.net.Uri;

import java.nio.charset.StandardCharsets;

final class PostBody {
    private final StringBuilder body = new StringBuilder();

    PostBody add(String name, String value) {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(Uri.encode(name)).append('=').append(value == null ? "" : Uri.encode(value));
        return this;
    }

    String getString() {
        return body.toString();
    }

    byte[] getBytes() {
        return getString().getBytes(StandardCharsets.UTF_8);
    }
}
