/*
 * Round-trips the ad request through an Android Parcel and a proto record through its byte form.
 * The request is written, the parcel is rewound to position 0 and read back through CREATOR, and
 * the fields put in are compared with what comes out. The record is serialised with ProtoMessage
 * and merged back with ProtoParser. The same bytes are then parsed as a message type with none of
 * those fields, to show that fields it does not know pass through byte for byte.
 */
package com.elvefen.android.ads.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The ads SDK's request parcel and its proto records; plain Application, as they need no app setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestParcelTest {

    @Test
    public void anAdRequestComesBackFromItsParcel() {
        Bundle extras = new Bundle();
        extras.putString("placement", "chat_list");
        AdRequestParcel request = new AdRequestParcel(7, 1234L, extras, 1, Arrays.asList("news", "sports"), true, 2,
                false, "https://example.org/page", new LocationInfoParcel("cafes"), null, "pub-1", null, null,
                null, "agent", "session-9", true);
        // Copies the request's extras into its mediation extras under the adapter's class-name
        // key, which the check on read.mediationExtras depends on.
        AdRequestParcel.putAdMobExtras(request);

        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // The parcel must be rewound first; otherwise reading would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        AdRequestParcel read = AdRequestParcel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, read.versionCode);
        assertEquals(1234L, read.timestamp);
        assertEquals("chat_list", read.extras.getString("placement"));
        assertEquals(Arrays.asList("news", "sports"), read.keywords);
        assertEquals("cafes", read.locationInfo.query);
        assertEquals("pub-1", read.publisherId);
        assertEquals("session-9", read.sessionId);
        assertEquals("chat_list",
                read.mediationExtras.getBundle("com.elvefen.ads.mediation.admob.AdMobAdapter").getString("placement"));
        assertNull(read.location);
    }

    @Test
    public void aRecordComesBackFromItsBytes() throws Exception {
        ProtoRecords.Record record = new ProtoRecords.Record();
        record.appId = "com.norvanor";
        record.timestampMicros = 1700000000000000L;
        record.count = 3L;
        // Three fields are set and name is never set, so name reads back as null below.
        byte[] bytes = ProtoMessage.toByteArray(record);

        // Fills a fresh record from the first bytes.length bytes of the array.
        ProtoRecords.Record read = ProtoParser.mergeFrom(new ProtoRecords.Record(), bytes, bytes.length);
        assertEquals("com.norvanor", read.appId);
        // The expected values are boxed Longs because the record's fields are objects that can be
        // null, as the null name shows.
        assertEquals(Long.valueOf(1700000000000000L), read.timestampMicros);
        assertEquals(Long.valueOf(3L), read.count);
        assertNull(read.name);

        // A message that knows none of the fields keeps them and writes them back unchanged.
        SignalProtos.SignalInfo signal = SignalProtos.SignalInfo.parseFrom(bytes);
        // A size equal to the input length means every byte was kept as an unknown field, and
        // writing the message out gives back the same array.
        assertEquals(bytes.length, signal.size());
        assertArrayEquals(bytes, ProtoParser.toByteArray(signal));
    }
}
