/*
 * One test builds TeamChatBarcodeActivity with a subject string in the barcode contents extra. It
 * checks that the subject text view shows that string verbatim and that the barcode image view
 * holds a bitmap drawable with a bitmap.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The team chat's subject barcode screen shows the subject it was given and its Code 128 barcode. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatBarcodeActivityTest {

    @Test
    public void showsTheSubjectAndItsBarcode() {
        // The camera permission is granted on the application before the activity is built, so
        // setup finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // As TeamChatSetupActivity's scan-subject button builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamChatBarcodeActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("com.norvanor.ui.activities.DisplayCode128BarcodeActivity.BARCODE_CONTENTS", "Ward 4 rota");
        TeamChatBarcodeActivity activity = Robolectric.buildActivity(TeamChatBarcodeActivity.class, intent).setup().get();

        assertEquals("Ward 4 rota", ((TextView) activity.findViewById(R.id.chat_subject)).getText().toString());
        ImageView barcode = activity.findViewById(R.id.generic_barcode_image_view);
        // The cast fails if the image view holds any drawable other than a BitmapDrawable, so this
        // also checks the drawable's type.
        assertNotNull(((BitmapDrawable) barcode.getDrawable()).getBitmap());
    }
}
