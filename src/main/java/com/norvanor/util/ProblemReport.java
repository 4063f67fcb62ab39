package com.norvanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.norvanor.AppConfig;
import com.norvanor.Alaskaki;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.brarovia.bbm.BbmCoreService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * ProblemReport class used for generating problem reports.
 */

public final class ProblemReport {

    /**
     * Creates a problem report with the log files from the current device, stores it to the device and returns
     * the report file reference.
     *
     * @param activity         (Activity) Not null.
     * @param str_description  (String) Text description of the problem.
     * @param jsonDescription  (JSONObject) event properties written into the report.
     * @param screenshotUri uri of a screenshot to include, or null.
     * @return File file reference to the problem report or null if failed to create the problem report.
     */
    public static File createProblemReport(Activity activity, String str_description, JSONObject jsonDescription, Uri screenshotUri) {
        // Order matters: stale reports are deleted, the screenshot, description, properties and
        // logcat files are written into logs, every file in logs is zipped, the per-report files
        // are deleted, and the zip is encrypted and re-zipped under the same name. jsonDescription
        // must not be null. The result is null when zipping or encryption fails, or when the
        // package lookup in logDeviceInfo throws.
        File problemReport = null;

        try {
            // log device and BBM info
            logDeviceInfo(activity);

            String problemReportFolderPath = activity.getFilesDir().getAbsolutePath();

            // remove any old problem reports (> 1 hour old)
            final long cutoff = System.currentTimeMillis() - 3600 * 1000;
            // The cutoff is 3600 * 1000 = 3,600,000 ms, one hour back. Only names ending in the
            // report suffix match, so other files in the files directory are kept.
            FileUtils.deleteFiles(new File(problemReportFolderPath), new FileFilter() {
                @Override
                public boolean accept(File f) {
                    boolean shouldDelete = f.getName().endsWith("bbm.android.logs.zip") && (f.lastModified() < cutoff);

                    if (shouldDelete) {
                        Logger.info("Removing old problem report: " + f.getName());
                    }
                    return shouldDelete;
                }
            });

            // screen capture (screenshot)
            File screenshot = new File(problemReportFolderPath + "/logs", "screenshot.png");
            if (screenshotUri != null) {
                try {
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    // The first decode reads only the dimensions and allocates no pixels.
                    bmpOptions.inJustDecodeBounds = true;
                    String resolvedFilePath = FileTransferUtil.resolveFilePath(activity, screenshotUri);
                    BitmapFactory.decodeFile(resolvedFilePath, bmpOptions);

                    int width = bmpOptions.outWidth;
                    int height = bmpOptions.outHeight;
                    int desiredWidth;
                    int desiredHeight;
                    // the shorter side is scaled down to at most 600 pixels
                    if (width < height) {
                        desiredWidth = Math.min(600, width);
                        desiredHeight = height * desiredWidth / width;
                    } else {
                        desiredHeight = Math.min(600, height);
                        desiredWidth = width * desiredHeight / height;
                    }

                    // take care of scaling
                    bmpOptions.inSampleSize = Math.round(Math.max(height / (float) desiredHeight, width / (float) desiredWidth));
                    bmpOptions.inJustDecodeBounds = false;

                    Bitmap scaledScreenshot = BitmapFactory.decodeFile(resolvedFilePath, bmpOptions);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(screenshot);
                        scaledScreenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        Logger.error("Unable to copy screenshot file to logs directory.");
                    } finally {
                        StreamUtils.closeQuietly(fos);
                    }

                    scaledScreenshot.recycle();

                    // include this screenshot in the properties json
                    if (screenshot.exists()) {
                        jsonDescription.put("Picture", screenshot.getName());
                    }
                } catch (Exception e) {
                    Logger.error(e, "Problem adding screenshot");
                }
            }

            // get rid of an old file list
            File filesList = new File(problemReportFolderPath + "/logs/files.txt");
            if (filesList.exists()) {
                filesList.delete();
            }

            // write problem report description file
            writeTextFile(problemReportFolderPath + "/logs", "/problemReportDescription.txt", str_description);

            // write event properties file
            writeTextFile(problemReportFolderPath + "/logs", "/event_properties.json", jsonDescription.toString());

            // write logcat log
            captureLogcat(problemReportFolderPath + "/logs");

            // create the zip file name: yyyy-MM-dd'T'HH-mm-ssZbbm.android.logs.zip
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ssZ", Locale.US);
            String filePrefix = formatter.format(new Date());
            String zipFile = filePrefix + "bbm.android.logs.zip";

            // generate a zip file in the files directory containing the files of the logs directory
            try {
                // The zip takes every plain file in logs, including logcat.txt, which is not
                // deleted afterwards. captureLogcat overwrites it on each report.
                zipFiles(activity, zipFile, listLogFiles(activity));
                problemReport = activity.getFileStreamPath(zipFile);
            } catch (IOException e) {
                Logger.error(e);
                return null;
            }

            // delete the original problem report files (they are now all inside the zip)

            File descFile = new File(problemReportFolderPath + "/logs/problemReportDescription.txt");
            if (descFile.isFile() && descFile.exists()) {
                descFile.delete();
            }

            File jsonFile = new File(problemReportFolderPath + "/logs/event_properties.json");
            if (jsonFile.isFile() && jsonFile.exists()) {
                jsonFile.delete();
            }

            if (screenshot.exists()) {
                screenshot.delete();
            }

            // === encrypt the zip with the user's pin ===
            if (problemReport != null) {
                String userPin = Alaskaki.getDataModel().getLocalPin();
                if (TextUtils.isEmpty(userPin)) {
                    userPin = "00000000";
                }

                // the zip file encrypted with the user's pin
                File zipEncrypted = new File(problemReport.getAbsolutePath() + ".aes");

                RemoteConfig remoteConfig = RemoteConfig.getInstance();
                boolean enableCmwKey = remoteConfig.getBoolean("enable_use_cmw_key");
                // The encryption flag comes from remote config and is passed through unchanged.
                boolean success = BbmCoreService.encryptFileForRtas(problemReport.getAbsolutePath(), zipEncrypted.getAbsolutePath(),
                                                                    userPin, enableCmwKey);

                if (success) {
                    // put the encrypted file into a zip container
                    ArrayList<File> list = new ArrayList<>();
                    list.add(zipEncrypted);

                    // create a new zip file
                    try {
                        // openFileOutput truncates the existing file, so the plain zip is replaced
                        // by a zip that holds only the .aes entry.
                        zipFiles(activity, zipFile, list);
                        problemReport = activity.getFileStreamPath(zipFile);
                    } catch (IOException e) {
                        Logger.error(e);
                        return null;
                    } finally {
                        zipEncrypted.delete();
                    }
                } else {
                    zipEncrypted.delete();
                    // The plain zip stays in the files directory until a later report's one-hour
                    // cleanup removes it.
                    problemReport = null;
                    Logger.error("Could not encrypt the zip");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }

        return problemReport;
    }

    /**
     * Appends file names and contents to a PrintWriter.
     *
     * @param context (Context) Not null.
     * @param pw      Log contents and information is written onto this PrintWriter.
     * @return The PrintWriter is returned so the method can be chained to another appender call
     */
    public static PrintWriter appendLogFiles(Context context, PrintWriter pw) {
        // If the package lookup fails, nothing is appended and pw is returned unchanged.
        try {
            // log device and BBM info
            logDeviceInfo(context);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return pw;
        }

        // These stay -1 in the markers if the process lookup throws.
        int pid = -1;
        int uid = -1;

        try {
            pid = android.os.Process.myPid();
            uid = android.os.Process.myUid();
        } catch (Exception e) {
            Logger.warn(e, "appendLogFiles: failed to get process info");
        }

        Logger.info("appendLogFiles: pid=" + pid + " uid=" + uid);

        ArrayList<File> logFiles = listLogFiles(context);
        for (File logFile : logFiles) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(logFile));
                writeSeparator(pw, '=');
                pw.print("BBM:StartLogFile: ");
                pw.print(logFile.getName());
                pw.print(" length=");
                pw.print(logFile.length());
                pw.print(" pid=");
                pw.print(pid);
                pw.print(" uid=");
                pw.print(uid);
                pw.println();
                writeSeparator(pw, '-');

                String line;
                while ((line = br.readLine()) != null) {
                    pw.println(line);
                }
            } catch (Exception e) {
                Logger.warn(e, "appendLogFiles: failed to add " + logFile);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Logger.warn(e, "appendLogFiles: failed to close reader for " + logFile);
                    }
                }
            }
            // The end marker is written even when reading the file failed, so start and end
            // markers always come in pairs.
            writeSeparator(pw, '-');
            pw.print("BBM:EndLogFile: ");
            pw.print(logFile.getName());
            pw.print(" pid=");
            pw.print(pid);
            pw.print(" uid=");
            pw.print(uid);
            pw.println();
            writeSeparator(pw, '=');
        }

        writeSeparator(pw, '=');
        pw.println("BBM:Logcat: ");
        writeSeparator(pw, '-');
        streamLogcat(pw);
        writeSeparator(pw, '-');
        pw.println("BBM:EndLogcat: ");
        writeSeparator(pw, '=');

        return pw;
    }

    /**
     * Writes 50 copies of c, then a line break.
     */
    private static void writeSeparator(PrintWriter pw, char c) {
        for (int i = 0; i < 50; i++) {
            pw.write(c);
        }
        pw.println();
    }

    private static void logDeviceInfo(Context context) throws PackageManager.NameNotFoundException {
        // A null context skips the device info without throwing.
        if (context == null) {
            return;
        }

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        ServiceLayer.BbidCredentials creds = Alaskaki.getConnectionState();
        Logger.warn("Capturing logs");

        Logger.warn("Device MANUFACTURER=%s MODEL=%s TAGS=%s", Build.MANUFACTURER, Build.MODEL, Build.TAGS);

        Logger.warn("BBM version: %s (alaska-a git hash=%s), type: %s", packageInfo.versionName, getGitHash(context), AppConfig.DEFAULT_CHANNEL);
        Logger.warn("BBID=%s PIN=%s", creds.bbid, Alaskaki.getDataModel().getLocalPin());
    }

    /**
     * Runs the logcat -d command and stores it at the logs dir on this app's internal storage.
     *
     * @param logDir the path to the directory to be written to.
     */
    private static void captureLogcat(String logDir) {
        // write the current log cat output to a text file in the log dir
        try {
            // -d dumps the current buffer and exits, so the read loop below ends.
            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader logcat = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Opened without append, so any previous logcat.txt is overwritten.
            FileOutputStream outputStream = new FileOutputStream(logDir + "/logcat.txt");
            BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            final Process finalProcess = process;
            // stderr is drained on its own thread, so a full error pipe cannot stall the logcat
            // process while stdout is read.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = finalProcess.getErrorStream();
                        byte ignored[] = new byte[8192];
                        while (in.read(ignored) >= 0) {
                            // ignore responses from logcat
                        }
                    } catch (IOException e) {
                        // Not really a big deal if we fail
                    }
                }
            }).start();

            String line = "";
            while ((line = logcat.readLine()) != null) {
                outputWriter.write(line);
                outputWriter.write("\n");
            }
            outputWriter.flush();
            outputWriter.close();
            logcat.close();
        } catch (IOException e) {
            Logger.info("IO exception trying to capture logcat logs.");
        }
    }

    /**
     * Same as captureLogcat but writes into pw. pw is flushed, not closed; the caller owns it.
     */
    private static PrintWriter streamLogcat(PrintWriter pw) {
        // write the current log cat output to the given writer
        try {
            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader logcat = new BufferedReader(new InputStreamReader(process.getInputStream()));

            final Process finalProcess = process;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = finalProcess.getErrorStream();
                        byte ignored[] = new byte[8192];
                        while (in.read(ignored) >= 0) {
                            // ignore responses from logcat
                        }
                    } catch (IOException e) {
                        // Not really a big deal if we fail
                        Logger.info("IO exception trying to stream logcat logs.");
                    }
                }
            }).start();

            String line = "";
            while ((line = logcat.readLine()) != null) {
                pw.write(line);
                pw.write("\n");
            }
            pw.flush();
            logcat.close();
        } catch (IOException e) {
            Logger.info(e, "IO exception trying to capture logcat logs.");
        }
        return pw;
    }

    /**
     * Fetch the list of files in log folder.
     *
     * @param context Context.
     * @return the list of files in the log folder.
     */
    private static ArrayList<File> listLogFiles(Context context) {
        // The logs directory must exist: listFiles returns null for a missing directory.
        // Subdirectories are skipped.
        ArrayList<File> logFiles = new ArrayList<File>();
        File logsDir = new File(context.getFilesDir(), "logs");
        for (File file : logsDir.listFiles()) {
            if (file.isFile()) {
                logFiles.add(file);
            }
        }
        return logFiles;
    }

    /**
     * Writes a String onto a file
     *
     * @param filePath  the path of the file.
     * @param fileName  the name of the file.
     * @param fileValue the String to be written in the file.
     */
    private static void writeTextFile(String filePath, String fileName, String fileValue) {
        // filePath and fileName are joined without a separator, so fileName carries its own
        // leading slash. An existing file is overwritten, and IO errors are only logged.
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath + fileName);
            BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

            try {
                outputWriter.write(fileValue);
                outputWriter.flush();
            } finally {
                outputWriter.close();
                outputStream.close();
            }
        } catch (IOException e) {
            Logger.info(e, "IO exception trying to create file list.");
        }
    }

    /**
     * Compresses the given files into a zip file with the given name in the app's files directory.
     *
     * @param context   the application's context.
     * @param zipFile   the name of the compressed file.
     * @param fileNames the list of file names to be compressed.
     * @throws IOException I/O exception.
     */
    private static void zipFiles(Context context, String zipFile, ArrayList<File> fileNames) throws IOException {
        // Creates or truncates zipFile in the app's files directory. Entries are stored flat under
        // each file's short name.
        FileOutputStream dest = context.openFileOutput(zipFile, Context.MODE_PRIVATE);
        ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(dest));
        for (File file : fileNames) {
            FileInputStream fi = new FileInputStream(file);
            addZipEntry(zipStream, fi, file.getName());
            fi.close();
        }
        zipStream.close();
    }

    /**
     * The entry is left open. The next putNextEntry or close of zipStream closes it. The caller
     * closes fileInputStream.
     */
    private static void addZipEntry(ZipOutputStream zipStream, InputStream fileInputStream, String fileShortName) throws IOException {
        byte data[] = new byte[4096];
        BufferedInputStream input = new BufferedInputStream(fileInputStream, data.length);
        ZipEntry entry = new ZipEntry(fileShortName);
        zipStream.putNextEntry(entry);

        int count;
        while ((count = input.read(data, 0, data.length)) != -1) {
            zipStream.write(data, 0, count);
        }
    }

    /**
     * Read the Git hash from a asset_file that contains it
     *
     * @param context context used for opening asset file
     * @return eg. "(b0d180a2cf)" or "" if no hash found.
     */
    public static String getGitHash(Context context) {
        // Only the first line of the asset is used. A missing asset or an empty file gives "".
        String hash = null;
        try {
            // Open and read the githash asset file
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("alaska_a_githash")));
            try {
                hash = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException ignored) {
        }

        String gitHash = "";
        if (hash != null) {
            // Truncate the git hash
            int maxChars = 10;
            // Example: a 40-character hash becomes its first 10 characters inside parentheses.
            if (hash.length() > maxChars) {
                hash = hash.substring(0, maxChars);
            }
            gitHash = "(" + hash + ")";
        }
        return gitHash;
    }

}
