// Stand-in for the com.mod.libs helper library: copies one file to another path, and keeps
// named settings in the app's default shared preferences.
package com.mod.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TTR {
    private final Context context;

    private TTR() {
        this.context = null;
    }

    /** The preferences are read when first needed: an activity's field initialiser runs before it has a context. */
    public TTR(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** True while no value has been stored under the name. */
    public boolean FreshSharedVar(String name) {
        return !prefs().contains(name);
    }

    /** The stored flag, false when none is stored. */
    public Boolean GetSharedBool(String name) {
        return prefs().getBoolean(name, false);
    }

    /** Copies source over destination; false when source is missing or a write fails. */
    public static boolean CopyFile(String source, String destination) {
        if (source == null || destination == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
