// Stand-in for Android's vCard library (com.android.vcard): one property line of a vCard, its name, parameters and value.
package com.android.vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Android library's property, this one keeps no groups and no decoded bytes, only the
 * name, the parameters and the raw text.
 */
public class VCardProperty {
    private String name;
    private final Map<String, Collection<String>> parameters = new HashMap<>();
    private String rawValue;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameter(String type, String value) {
        String key = type.toUpperCase();
        Collection<String> values = parameters.get(key);
        if (values == null) {
            values = new ArrayList<>();
            parameters.put(key, values);
        }
        values.add(value);
    }

    public Collection<String> getParameters(String type) {
        return parameters.get(type.toUpperCase());
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** The value split at unescaped semicolons, as structured properties such as N hold it. */
    public List<String> getValueList() {
        List<String> list = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        String value = rawValue == null ? "" : rawValue;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                current.append(value.charAt(++i));
            } else if (c == ';') {
                list.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        list.add(current.toString());
        return list;
    }
}
