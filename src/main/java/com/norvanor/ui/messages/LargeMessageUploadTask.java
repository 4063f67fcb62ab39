package com.norvanor.ui.messages;

import android.content.Context;
import android.os.AsyncTask;

import com.norvanor.log.Logger;
import com.norvanor.util.FileTransferUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Writes the text of a large message to a file of its own off the main thread, then hands the
 * text and the file's path to the callback, which sends the message. A file that cannot be
 * written gives no callback. LargeMessageLoader reads such a file back.
 */
public class LargeMessageUploadTask extends AsyncTask<Void, Void, String> {
    protected final Context context;
    private final String text;
    private final Callback callback;

    public LargeMessageUploadTask(Context context, String text, Callback callback) {
        this.context = context;
        this.text = text;
        this.callback = callback;
    }

    /**
     * A new file in the transfer directory.
     */
    protected File createTargetFile() {
        return new File(FileTransferUtil.getTransferDir(this.context), UUID.randomUUID().toString() + ".txt");
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = createTargetFile();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(this.text.getBytes("UTF-8"));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.error(e, "Cannot write large message file");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && this.callback != null) {
            this.callback.onUploaded(this.text, path);
        }
    }

    public interface Callback {
        /**
         * id is the absolute path of the file that holds the text.
         */
        void onUploaded(String text, String id);
    }
}
