// Stand-in for Android's vCard library (com.android.vcard): reads vCard text and tells its interpreters of each entry and property.
package com.android.vcard;

import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class VCardParser {
    private final List<VCardInterpreter> interpreters = new ArrayList<>();

    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    /** The VERSION value this parser reads. */
    abstract String version();

    public void parse(InputStream is) throws IOException, VCardException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            List<String> lines = unfold(reader);
            for (VCardInterpreter interpreter : interpreters) {
                interpreter.onVCardStarted();
            }
            int depth = 0;
            for (String line : lines) {
                if (line.isEmpty()) {
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon < 0) {
                    throw new VCardException("Invalid line: " + line);
                }
                String[] head = line.substring(0, colon).split(";");
                String name = head[0];
                // The group before the dot is dropped here, whereas the Android library's parser
                // keeps it on the property.
                int dot = name.lastIndexOf('.');
                if (dot >= 0) {
                    name = name.substring(dot + 1);
                }
                name = name.toUpperCase();
                String value = line.substring(colon + 1);
                if ("BEGIN".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                    depth++;
                    for (VCardInterpreter interpreter : interpreters) {
                        interpreter.onEntryStarted();
                    }
                } else if ("END".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                    if (depth == 0) {
                        throw new VCardException("END:VCARD without BEGIN:VCARD");
                    }
                    depth--;
                    for (VCardInterpreter interpreter : interpreters) {
                        interpreter.onEntryEnded();
                    }
                } else {
                    if (depth == 0) {
                        throw new VCardException("Property outside of a vCard: " + line);
                    }
                    if ("VERSION".equals(name) && !version().equals(value.trim())) {
                        throw new VCardVersionException("This parser reads version " + version() + ", not " + value.trim());
                    }
                    VCardProperty property = new VCardProperty();
                    property.setName(name);
                    for (int i = 1; i < head.length; i++) {
                        int eq = head[i].indexOf('=');
                        if (eq < 0) {
                            // vCard 2.1 lets a bare value stand for TYPE or ENCODING.
                            String bare = head[i].toUpperCase();
                            boolean encoding = "BASE64".equals(bare) || "B".equals(bare) || "QUOTED-PRINTABLE".equals(bare) || "8BIT".equals(bare);
                            property.addParameter(encoding ? "ENCODING" : "TYPE", head[i]);
                        } else {
                            for (String part : head[i].substring(eq + 1).split(",")) {
                                property.addParameter(head[i].substring(0, eq), part);
                            }
                        }
                    }
                    // The value stays raw, with no quoted-printable or Base64 decoding, whereas
                    // the Android library's parser decodes such values and gives the property its
                    // bytes.
                    property.setRawValue(value);
                    for (VCardInterpreter interpreter : interpreters) {
                        interpreter.onPropertyCreated(property);
                    }
                }
            }
            if (depth != 0) {
                throw new VCardException("BEGIN:VCARD without END:VCARD");
            }
            for (VCardInterpreter interpreter : interpreters) {
                interpreter.onVCardEnded();
            }
        } finally {
            reader.close();
        }
    }

    /** Joins continuation lines, which start with a space or a tab, to the line before. */
    private static List<String> unfold(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (!lines.isEmpty() && !line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + line.substring(1));
            } else {
                lines.add(line);
            }
        }
        return lines;
    }
}
