/*
 * Clears stale temporary files from the transfer directory as a Condition. test collects the path
 * of every FileTransfer in the data model's fileTransfer list. It then deletes directory entries
 * that none of them references and that were last modified more than 30 days ago, and returns
 * true.
 */
package com.norvanor.util;

import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.List;

public final class TransferCleanupCondition implements Condition {
    final Context context;

    @Override
    public final boolean test() throws ObservableException {
        ObservableList query = Alaskaki.getDataModel().observeRequest(new EntityKey("fileTransfer"), FileTransfer.class);
        // When isLoaded reports true, the method returns false at once and nothing is deleted.
        if (query.isLoaded()) {
            return false;
        }
        final HashSet knownPaths = new HashSet();
        for (FileTransfer fileTransfer : (List<FileTransfer>) query.getItems()) {
            knownPaths.add(fileTransfer.path);
        }
        // Files untouched for 30 days and not referenced by any transfer are removed
        final long cutoff = System.currentTimeMillis() - 2592000000L;
        FileUtils.deleteFiles(FileTransferUtil.getTransferDir(this.context), new FileFilter() {
            @Override
            public final boolean accept(File file) {
                boolean remove;
                // Paths are compared as strings against getAbsolutePath, so a transfer only
                // protects a file if its stored path is in that exact form; a referenced file is
                // kept at any age.
                if (!knownPaths.contains(file.getAbsolutePath()) && file.lastModified() < cutoff) {
                    remove = true;
                } else {
                    remove = false;
                }
                if (remove) {
                    Logger.debug("Removing temporary transfer file: %s", file.getName());
                }
                return remove;
            }
        });
        return true;
    }

    public TransferCleanupCondition(Context context) {
        this.context = context;
    }
}
