// Stand-in for the location-sharing SDK: a value tree: a string, or keyed children in the order they were put.
package com.briroto.android.b;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class o {
    private final Map<String, o> children = new LinkedHashMap<>();
    private String value;

    o() {
    }

    o(String value) {
        this.value = value;
    }

    public o a(String key) {
        return children.get(key);
    }

    public void a(String key, o child) {
        children.put(key, child);
    }

    public void a(String key, String text) {
        children.put(key, new o(text));
    }

    public void g(String key) {
        children.remove(key);
    }

    public String h() {
        return value;
    }

    public int c() {
        return children.size();
    }

    public String b(int index) {
        int at = 0;
        for (String key : children.keySet()) {
            if (at++ == index) {
                return key;
            }
        }
        return null;
    }

    public void c(int index) {
        String key = b(index);
        if (key != null) {
            children.remove(key);
        }
    }

    public Enumeration<String> keys() {
        return Collections.enumeration(children.keySet());
    }
}
