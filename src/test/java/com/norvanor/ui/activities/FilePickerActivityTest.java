/*
 * Both tests run on mounted shadow storage. The first writes files into the storage root, grants
 * the write permission, taps the chosen file in the grid and checks the result the picker returns.
 * The second denies the permission and backs out of the dialog that follows.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.norvanor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The file picker lists the files of the storage and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    @Test
    public void returnsTheChosenFile() throws Exception {
        // The device's shared storage is mounted, and the user has let the app read and write it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root may not exist yet in the test sandbox, so it is created before files are
        // written into it.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File chosen = new File(root, "route.gpx");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write("<gpx/>".getBytes("UTF-8"));
        }
        // A second file makes the grid hold more than the chosen one, so the position has to be
        // looked up.
        new File(root, "notes.txt").createNewFile();

        // Granted before the screen is built, so the permission is in place when the picker
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        intent.putExtra("extra_conversation_uri", "bbmpim://conversation/1");
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        GridView files = (GridView) activity.findViewById(R.id.files);
        // -1 marks "not found". The loop does not stop early, so a file listed twice would resolve
        // to its last position.
        int position = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // The adapter's items are compared with the File by equals, which compares their
            // paths.
            if (chosen.equals(files.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // No row view is passed; only the position and its id reach the click listener.
        files.performItemClick(null, position, files.getAdapter().getItemId(position));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the chosen file's path under the selected-file extra.
        assertEquals(chosen.getPath(), shadowOf(activity).getResultIntent().getStringExtra("extra_selected_file_path"));
    }

    @Test
    public void backOnTheRefusalDialogClosesThePicker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        intent.putExtra("extra_conversation_uri", "bbmpim://conversation/1");
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // The user refuses storage access; the picker explains why it needs it.
        activity.onRequestPermissionsResult(32, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // Back closes the explanation, and the picker, which cannot work without the permission, closes too.
        ShadowDialog.getLatestDialog().onBackPressed();
        // Runs whatever the dialog's back queued on the main looper before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
