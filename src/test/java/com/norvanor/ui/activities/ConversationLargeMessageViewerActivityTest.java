/*
 * The test writes a 500-line text into the app's files directory and opens the viewer with the
 * file's path in the largeMessageUri extra. It waits until the text view holds text, then compares
 * that text with what was written.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The large message viewer, opened as a large message's bubble opens it, shows the whole text of the message's local file. */
@RunWith(RobolectricTestRunner.class)
public class ConversationLargeMessageViewerActivityTest {

    @Test
    public void showsTheWholeTextOfTheMessagesFile() throws Exception {
        StringBuilder body = new StringBuilder();
        // Each of the 500 lines is a numbered sentence ending in a newline, so the body is long
        // and each line is distinct.
        for (int i = 0; i < 500; i++) {
            body.append("Day ").append(i).append(": ridge, river, camp.\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large_message.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationLargeMessageViewerActivity.class);
        // The extra holds a plain file path.
        intent.putExtra("ConversationLargeMessageViewerActivity.extra.largeMessageUri", file.getPath());
        ConversationLargeMessageViewerActivity activity = Robolectric.buildActivity(ConversationLargeMessageViewerActivity.class, intent).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.large_message_textview);
        // Waits for any text; the comparison below then checks that the whole body shows, not only
        // its start.
        CoreConnection.await(() -> text.getText().length() > 0);

        assertEquals(body.toString(), text.getText().toString());
    }
}
