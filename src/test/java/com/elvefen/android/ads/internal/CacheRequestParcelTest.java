/*
 * Writes a cache request to a Parcel (key, timestamp, entity tag, last-modified value, digest,
 * extras and a compressed flag), rewinds the parcel and reads it back through CREATOR, expecting
 * every field unchanged.
 */
package com.elvefen.android.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheRequestParcelTest {

    @Test
    public void aCacheRequestComesBackFromItsParcel() {
        Bundle extras = new Bundle();
        extras.putString("placement", "chat_list");
        // The etag keeps its surrounding quotes, so the round trip also shows that quoted strings
        // come through intact.
        CacheRequest request = new CacheRequest("ad-1", 42L, "\"e1\"", "Tue, 15 Dec 2026", "abc", extras, true);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Reading starts at the current position; without this rewind, createFromParcel would
        // begin past the written data.
        parcel.setDataPosition(0);

        CacheRequest read = CacheRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("ad-1", read.key);
        assertEquals(42L, read.timestamp);
        assertEquals("\"e1\"", read.etag);
        assertEquals("Tue, 15 Dec 2026", read.lastModified);
        assertEquals("abc", read.md5);
        assertEquals("chat_list", read.extras.getString("placement"));
        assertTrue(read.compressed);
    }
}
