/*
 * Persists a remote bbmcore config JSON to a fresh temporary file and, once it is written, points
 * bbmcore at it. run() relies on the package-visible configFile of BbmCoreConfigFileWriter:
 * createFile assigns it, writeConfig writes into it, and run then reads its absolute path, so
 * these calls must come in that order. The data model is held weakly, and the task stops early if
 * the model has been collected. After the RefreshConfig request, three view requests go out
 * sharing one random id.
 */
package com.norvanor.coreconfig;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Attempts to write the latest remote bbmcore configs to storage and informs bbmcore of the same
 */
public final class BbmCoreConfigDispatcherTask implements Runnable {

    /**
     * Weak, so a queued task does not keep the model alive; it is read again before sending
     * because it can be collected while the file work runs.
     */
    private final WeakReference<BbmdsModel> modelRef;
    private final JSONObject config;
    private final BbmCoreConfigFileWriter fileWriter;

    public BbmCoreConfigDispatcherTask(final BbmdsModel dataModel, final JSONObject bbmCoreConfig,
                                       final BbmCoreConfigFileWriter configFileWriter) {
        modelRef = new WeakReference<>(dataModel);
        config = bbmCoreConfig;
        fileWriter = configFileWriter;
    }

    @Override
    public final void run() {
        // We need bbmds to be non-null
        Logger.debug("BbmCoreConfigDispatcherTask-Attempt to inform bbmcore of remote configs");

        if (modelRef.get() == null) {
            Logger.error("BbmCoreConfigDispatcherTask-mBbmdsModel is null");
            return;
        }

        // Try creating the file where remote configs will be written to
        Logger.error("BbmCoreConfigFileWriter-clear mBbmCoreConfigFile");
        // Cleared first because createFile leaves the field untouched when the directory can't be
        // obtained, which would otherwise let a file from an earlier run be picked up below.
        fileWriter.configFile = null;
        if (!fileWriter.createFile()) {
            Logger.error("BbmCoreConfigDispatcherTask-Could not obtain a file instance for" +
                    " writing the latest bbm core remote config to storage");
            Crashlytics.logException(new IOException("BbmCoreConfigDispatcherTask-Could not obtain a file instance for " +
                    "writing the latest bbm core remote config to storage"));
            return;
        }

        // Try writing the remote configs to storage
        final String configString = config.toString();
        // Stops before writing when serialisation yields null or an empty string.
        if (TextUtils.isEmpty(configString)) {
            Logger.error("BbmCoreConfigDispatcherTask-Remote config obtained from the given JSONObject is invalid");
            return;
        }

        // writeConfig already logs and deletes the file on a write error, so there is nothing more
        // to undo here.
        if (!fileWriter.writeConfig(configString)) {
            return;
        }

        // Notify bbmcore of the changes
        final String configFilePath;
        if (fileWriter.configFile != null) {
            configFilePath = fileWriter.configFile.getAbsolutePath();
        } else {
            Logger.error("BbmCoreConfigDispatcherTask-mFileWriter.getCreatedFile() returns null");
            return;
        }

        // An empty path can't be handed to bbmcore, so the file is removed rather than left
        // behind.
        if (!TextUtils.isEmpty(configFilePath)) {
            Logger.debug("BbmCoreConfigDispatcherTask-Sending remote config to bbmcore");
            final BbmdsModel model = modelRef.get();
            if (model != null) {
                model.sendRequest(new ApiClient.Requests.RefreshConfig(configFilePath));
                // One id is shared by the three view requests that follow.
                final String viewId = UUID.randomUUID().toString();
                model.sendShopFrontView(viewId);
                model.sendAttachmentsView(viewId);
                model.sendServicesView(viewId);
            }
        } else {
            Logger.warn("BbmCoreConfigDispatcherTask-path is null");
            fileWriter.deleteConfigFile();
        }
    }
}
