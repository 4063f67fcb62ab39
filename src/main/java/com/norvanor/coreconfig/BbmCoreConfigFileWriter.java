package com.norvanor.coreconfig;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the given remote config to the bbmcore directory inside the app's files directory.
 */
public final class BbmCoreConfigFileWriter {
    /**
     * Package-private so the dispatcher can clear it and read its path. It holds the file from the
     * latest createFile call.
     */
    File configFile;
    private final String fileNamePrefix = "bbmcoreconfig";
    private final String fileExtension = ".json";
    private final String directoryName = "bbmcore";

    /**
     * Attempts to create a new config file in the bbmcore directory.
     * @return true if a valid file instance could be retrieved, false otherwise.
     */
    public final boolean createFile() {
        // Any exception is logged and reported as false, so callers only need to check the return
        // value.
        try {
            final File parentDirectory = getConfigDirectory();
            Logger.verbose("BbmCoreConfigFileWriter-start createFile");
            if (parentDirectory == null) {
                Logger.error("BbmCoreConfigFileWriter-Could not create the parent directory where" +
                        " the latest bbm core remote config needs to be stored");
            } else {
                // Null when the temp file could not be created, so the check below covers that
                // case too.
                configFile = createTempConfigFile(parentDirectory);
                if (configFile != null && configFile.exists()) {
                    Logger.verbose("BbmCoreConfigFileWriter-createFile finished");
                    return true;
                }
                Logger.error("BbmCoreConfigFileWriter-Could not obtain a valid file instance for writing" +
                        " the latest bbm core remote config to storage");
            }
        } catch (Exception e) {
            Logger.error("BbmCoreConfigFileWriter-Unable to create file");
        }
        return false;
    }

    /**
     * Attempts to write the given configString to the file.
     * @param configString the latest remote config for bbmcore
     * @return true if the remote config was successfully written to storage, false otherwise.
     */
    public final boolean writeConfig(final String configString) {
        Logger.verbose("BbmCoreConfigFileWriter-start writeToFile");
        if (configFile != null) {
            FileOutputStream out = null;
            try {
                // Opening the stream truncates the empty temp file. getBytes() with no argument
                // uses the platform default charset, which is UTF-8 on Android.
                out = new FileOutputStream(configFile);
                out.write(configString.getBytes());
                Logger.verbose("BbmCoreConfigFileWriter-writeToFile finished");
                return true;
            } catch (IOException | SecurityException | NullPointerException ex) {
                Logger.error("BbmCoreConfigFileWriter-Exception while writing the latest bbm core remote configs" +
                        " to file" + ex);
                // A partly written file is removed so no incomplete config stays on disk.
                deleteConfigFile();
            } finally {
                // Runs on success too, so the stream is closed after every attempt. out is still
                // null here if the open failed.
                StreamUtils.closeQuietly(out);
            }
        } else {
            Logger.warn("BbmCoreConfigFileWriter-File that needs to be written to is null");
        }
        return false;
    }

    /**
     * Attempts to delete the existing config file from storage
     */
    public final void deleteConfigFile() {
        // configFile is left set after the delete. A failed delete is only logged.
        File file = configFile;
        Logger.verbose("BbmCoreConfigFileWriter-start tryDeletingConfigFile");
        // Attempt to try and delete the file
        try {
            if (file != null && file.exists() && !file.delete()) {
                Logger.verbose("BbmCoreConfigFileWriter-Could not remove the bbm core config file" +
                        " after an unsuccessful attempt at persisting the remote config" +
                        " - file path: " + file.getAbsolutePath());
            }
            Logger.verbose("BbmCoreConfigFileWriter-tryDeletingConfigFile finished");
        } catch (SecurityException e) {
            Logger.error("BbmCoreConfigFileWriter-Exception while removing the bbm core config file");
        }
    }

    /**
     * Attempts to create a file in the parent directory that holds the remote configs for Bbm Core
     * @param parentDirectory the directory where the latest remote configs for Bbm Core should be saved.
     * @return the file instance that has been created, or null on failure
     */
    private static File createTempConfigFile(final File parentDirectory) {
        Logger.verbose("BbmCoreConfigFileWriter-start writeToFile");
        File file = null;
        try {
            Logger.verbose("BbmCoreConfigFileWriter-createConfigFile finished");
            // createTempFile creates the empty file on disk with a unique name, bbmcoreconfig +
            // random digits + .json. That is why createFile can check exists(), and why repeated
            // runs never overwrite each other.
            file = File.createTempFile("bbmcoreconfig", ".json", parentDirectory);
        } catch (IOException |SecurityException e) {
            Logger.error("BbmCoreConfigFileWriter-Exception while creating the config file");
        }
        return file;
    }

    /**
     * Checks for the parent directory of the remote configs saved by this task. Attempts to create if needed.
     * @return a valid file instance if the parent directory exists, null otherwise.
     */
    private static File getConfigDirectory() {
        Logger.verbose("BbmCoreConfigFileWriter-start createConfigFile");
        // Files go to <filesDir>/bbmcore.
        final File parent = new File(Alaskaki.getInstance().getFilesDir(), "bbmcore");
        try {
            // exists() is checked first because mkdirs() returns false when the directory is
            // already there.
            if (parent.exists() || parent.mkdirs()) {
                Logger.verbose("BbmCoreConfigFileWriter-confirmOrCreateParentDirectory finished");
                return parent;
            }
        } catch (SecurityException e) {
            Logger.error("BbmCoreConfigFileWriter-Exception while getting the directory that holds the bbm core config file");
        }
        return null;
    }
}
