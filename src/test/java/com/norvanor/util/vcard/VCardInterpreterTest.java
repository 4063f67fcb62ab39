/*
 * Feeds a version 2.1 vCard through the library's VCardParser_V21 with a VCardInterpreter
 * attached, and captures each entry the interpreter hands to its listeners. It checks that the
 * app's own VCardEntry type comes out. It also checks that the X-RIM-PIN value lands in its pin
 * field, the FN value becomes the display name, and the Base64 photo decodes back to the original
 * bytes.
 */
package com.norvanor.util.vcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardParser_V21;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardInterpreterTest {

    @Test
    public void contactCardGivesItsPinNameAndPhoto() throws Exception {
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        // NO_WRAP keeps the Base64 photo on one line, and the empty line after it ends the value,
        // as vCard 2.1 requires for Base64 properties.
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nX-RIM-PIN:2A3B4C5D\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=JPEG:" + Base64.encodeToString(photo, Base64.NO_WRAP) + "\r\n\r\n"
                + "END:VCARD\r\n";
        final List<com.android.vcard.VCardEntry> created = new ArrayList<>();
        VCardInterpreter interpreter = new VCardInterpreter();
        // Registers a handler on the interpreter's listeners so that each created entry lands in
        // the list.
        interpreter.listeners.add(new VCardEntryHandler() {
            @Override
            public void onEntryCreated(com.android.vcard.VCardEntry entry) {
                created.add(entry);
            }
        });
        VCardParser_V21 parser = new VCardParser_V21();
        parser.addInterpreter(interpreter);
        parser.parse(new ByteArrayInputStream(card.getBytes(Charset.forName("UTF-8"))));

        assertEquals(1, created.size());
        // The cast to this package's VCardEntry shows the interpreter builds its own subtype,
        // which is what carries the pin field.
        VCardEntry entry = (VCardEntry) created.get(0);
        assertEquals("2A3B4C5D", entry.pin);
        assertEquals("Jane Doe", entry.getDisplayName());
        // Comparing the raw bytes shows the photo was decoded from Base64 rather than stored as
        // text.
        assertArrayEquals(photo, entry.getPhotoList().get(0).getBytes());
    }
}
