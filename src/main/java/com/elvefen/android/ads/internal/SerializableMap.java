/*
 * Stores a subclass's fields as text. buildMap supplies a HashMap, toString serializes it with
 * Java object serialization and Base64, and decode turns such text back into a map for the
 * subclass's load method. Subclasses must use keys and value types that load can cast back.
 */
package com.elvefen.android.ads.internal;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public abstract class SerializableMap<K, V>
{

    protected static <K, V> HashMap<K, V> decode(String encoded)
    {
        HashMap<K, V> decoded = null;
        ObjectInputStream inputStream;
        ByteArrayInputStream byteArrayInputStream;
        try
        {
            // Null or empty input skips decoding and returns null. So does an IOException or an
            // unknown class during reading, which is only logged.
            if (!TextUtils.isEmpty(encoded))
            {
                byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), Base64.DEFAULT));
                inputStream = new ObjectInputStream(byteArrayInputStream);
                decoded = (HashMap)inputStream.readObject();
            }
        }

        catch (IOException | ClassNotFoundException e)
        {
            Log.d(TAG, "decode object failure");
        }
        return decoded;
    }

    protected abstract void load(String encoded);

    protected abstract HashMap<K, V> buildMap();

    @Override
    public String toString()
    {
        String encoded = null;

        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(buildMap());
            objectOutputStream.close();
            // DEFAULT adds line breaks and padding, which decode's DEFAULT flag accepts, so the
            // two stay compatible.
            encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException ignored)
        {
        }

        // Null if serialization failed.
        return encoded;
    }


    private static final String TAG = SerializableMap.class.getSimpleName();
}
