/*
 * Reads the bundled remote-config defaults XML into a map by walking pull-parser events and
 * pairing each key element's text with the text of the value element after it. A depth counter
 * tracks which element's text is current, and every stored value is a String.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.norvanor.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for loading remote config defaults values
 */
public final class RemoteConfigDefaults {

    /**
     * @return The default values from the remote config defaults XML resource, keyed by name.
     */
    public static Map<String, Object> loadDefaults(Context context) {
        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();

        XmlResourceParser parser = null;
        try {

            parser = context.getResources().getXml(R.xml.remote_config_defaults);
            String key = null;
            String value = null;

            // depth is 1 inside a key and 2 inside its value. E.g. <key>a</key><value>b</value>:
            // key start sets 1, text makes key "a", its end tag is ignored, value start sets 2,
            // text sets "b", and the value end tag stores a→b and resets depth to 0.
            int depth = 0;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("key")) {
                        ++depth;
                    }
                    else if (parser.getName().equals("value")) {
                        ++depth;
                        // Reset so an empty value element is stored as an empty string rather than
                        // the previous value.
                        value = "";
                    }
                }
                else if (event == XmlPullParser.END_TAG) {
                    if (depth == 2) {
                        depth = 0;
                        remoteConfigDefaults.put(key, value);
                    }
                }
                else if (event == XmlPullParser.TEXT) {
                    switch (depth) {
                        case 1:
                            key = parser.getText();
                            break;
                        case 2:
                            value = parser.getText();
                            break;
                        default:
                            break;
                    }
                }
                event = parser.next();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if (parser != null) {
                parser.close();
            }
        }

        return remoteConfigDefaults;
    }
}
