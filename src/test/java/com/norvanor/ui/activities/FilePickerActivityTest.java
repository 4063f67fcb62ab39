package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The file picker, opened with the extras a conversation's file transfer gives it, lists the
 * external storage and returns the file tapped in it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    @Test
    public void returnsTheChosenFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File chosen = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        chosen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write("trail notes".getBytes("UTF-8"));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        intent.putExtra("extra_save_suggested_filename", "notes.txt");
        intent.putExtra("extra_active_file_transfert_id", "ft-7");
        intent.putExtra("extra_conversation_uri", "bbmpim://conversation/1");
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        GridView files = activity.findViewById(R.id.files);
        int position = -1;
        for (int i = 0; i < 250 && position < 0; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; files.getAdapter() != null && p < files.getAdapter().getCount(); p++) {
                if (chosen.getPath().equals(((File) files.getAdapter().getItem(p)).getPath())) {
                    position = p;
                }
            }
            Thread.sleep(20);
        }

        files.performItemClick(null, position, position);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(chosen.getPath(), result.getStringExtra("extra_selected_file_path"));
        assertEquals("ft-7", result.getStringExtra("extra_active_file_transfert_id"));
    }
}
