package com.norvanor.util.imagepicker;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own picture picker, opened while storage is not yet allowed. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** The picker waits for storage before it builds its grid; Back meanwhile closes it. */
    @Test
    public void backBeforeStorageIsAllowedClosesThePicker() {
        Alaskaki app = CoreConnection.connect();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(app, ImagePickerActivity.class)).setup().get();

        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
