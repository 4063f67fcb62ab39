package com.norvanor.util.vcard;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.b.a.errors.f_2;
import com.b.a.b_2;
import com.b.a.d_2;
import com.b.a.g;
import com.b.a.j;
import com.b.a.k;
import com.b.a.m;
import com.b.a.n;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;
import com.google.b.a.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VCardUtils {
    //region Vcard Parsing

    /**
     * Parses the contents of a VCard file to a VCardEntry.
     *
     * @param vcardFile The vcard file that will be parsed
     * @return A VCardEntry containing all fields found in the VCard file.
     */
    public static VCardEntry parseVCard(final File vcardFile) {
        final FirstEntryHandler entryHandler = new FirstEntryHandler();
        final VCardInterpreter interpreter = new VCardInterpreter();
        // Registered before parsing so it receives the first completed entry.
        interpreter.listeners.add(entryHandler);

        final m vcardSink = new m();

        // On a version exception the file is parsed again with the other parser
        try {
            final g vcardParser = new j();
            vcardParser.a(interpreter);
            vcardParser.a(vcardSink);

            vcardParser.a(new FileInputStream(vcardFile));
        } catch (final f_2 ex) {
            Logger.info("VCard parsing version exception handled: %s", ex.getMessage());

            try {
                final g vcardParser = new k();
                vcardParser.a(interpreter);
                vcardParser.a(vcardSink);

                vcardParser.a(new FileInputStream(vcardFile));
                Logger.info("vCard Parsed");
            } catch (final Exception e) {
                Logger.error(e, "Failed to parse vcard");
            }
        } catch (final Exception e) {
            Logger.error(e, "Failed to parse vcard");
        }

        return entryHandler.firstEntry.a(new VCardEntry());
    }

    //endregion

    //region Create or Modify VCard

    /**
     * Shrinks the photo in the vCard if the file is not smaller than the given maximum size,
     * and drops the photo if that is still not enough.
     *
     * @return true if the vcard fits within the max vcard size
     */
    private static boolean shrinkVCardIfRequired(final File vcardFile,
                                                 final String displayName,
                                                 final String pin,
                                                 final byte[] photo,
                                                 final long maxSizeKiB,
                                                 final File tempDirectory) {
        long savedVCardSize = vcardFile.length();
        boolean validVcard = true;
        // KiB to bytes: 64 becomes 65,536.
        long maxVCardSize = maxSizeKiB * 1024;
        Logger.info("shrinkVcardIfRequired MaxVCardSize %d, initial vcard size %d", maxVCardSize, savedVCardSize);
        // A zero limit always yields false, whatever the file size.
        if (maxVCardSize == 0) {
            validVcard = false;
        } else if (savedVCardSize >= maxVCardSize) {
            Logger.info("shrinkVcardIfRequired shrinking vcard");

            try {

                String resizedPhotoPath = tempDirectory.getPath() + File.separator + "tmp.jpg";

                BitmapFactory.Options options = null;
                if (ImageUtil.isLowQualityEnabled()) {
                    options = ImageUtil.applyLowQualityOptions(null);
                }
                // A null photo throws here; the catch below then returns false.
                final Bitmap thumbnail = BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
                // leave 3k headspace
                ImageUtil.compressJpegImage(thumbnail, resizedPhotoPath, false, maxVCardSize - (3 * 1024));

                final File resizedPhotoFile = new File(resizedPhotoPath);
                byte[] resizedPhoto = new byte[0];
                try {
                    resizedPhoto = com.google.b.d.b_2.a(new FileInputStream(resizedPhotoFile));
                } catch (FileNotFoundException fnfe) {
                    Logger.warn("No image attached to vcard");
                    return true;
                }

                // Overwrites vcardFile with the smaller photo.
                writeVCard(vcardFile, displayName, pin, resizedPhoto);
                savedVCardSize = vcardFile.length();
                Logger.info("shrinkVcardIfRequired vcard shrunken size is %d", savedVCardSize);

                if (savedVCardSize <= maxVCardSize) {
                    validVcard = true;
                } else {
                    Logger.info("shrinkVcardIfRequired vcard too big discarding photo");

                    //Vcard too big so just try writing out without the photo
                    writeVCard(vcardFile, displayName, pin, null);

                    savedVCardSize = vcardFile.length();
                    if (savedVCardSize > maxVCardSize) {
                        Logger.warn("shrinkVcardIfRequired vcard still too big without photo.");
                        validVcard = false;
                    }
                }
                final boolean deletedTempFile = resizedPhotoFile.delete();
                Logger.info("shrinkVcardIfRequired Has the temp file been deleted %s", Boolean.valueOf(deletedTempFile));
            } catch (final Exception e) {
                Logger.error(e);
                validVcard = false;
            }
        }

        return validVcard;
    }

    /**
     * Generates a VCard file and writes the output to a file.
     *
     * @param vcardFile   Target file onto which to write vcard data
     * @param displayName The display name to go into the vcard
     * @param pin         The pin.
     * @param photo       nullable
     * @return True if call was successful.
     */
    private static boolean writeVCard(final File vcardFile,
                                      final String displayName,
                                      final String pin,
                                      final byte[] photo) {
        // Writes nothing and returns false unless vcardFile is set and both displayName and pin
        // are non-empty.
        boolean success = false;
        if (vcardFile == null) {
            Logger.warn("createVCard null file");
        }
        else if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(pin)) {
            final b_2 vcard = new b_2();
            vcard.a("X-RIM-PIN", pin);

            final List<ContentValues> valueList = new ArrayList<>();
            final ContentValues cv = new ContentValues();
            // A Contacts structured-name row, where data1 holds the display name.
            cv.put("mimetype", "vnd.android.cursor.item/name");
            cv.put("data1", displayName);
            valueList.add(cv);
            vcard.a(valueList);

            if (photo != null && photo.length > 0) {
                // Append the photo as a base64-encoded PHOTO property
                final String encodedStr = new String(Base64.encode(photo, Base64.NO_WRAP));
                final String vcardMimeType = n.a(photo);
                final StringBuilder photoStr = new StringBuilder();
                photoStr.append("PHOTO");
                photoStr.append(";");
                if (vcard.b) {
                    photoStr.append("ENCODING=B");
                } else {
                    photoStr.append("ENCODING=BASE64");
                }
                photoStr.append(";");
                if ((com.b.a.c_2.c(vcard.a)) || (((com.b.a.c_2.b(vcard.a)) || vcard.d) && (!vcard.c))) {
                    photoStr.append("TYPE=");
                }
                photoStr.append(vcardMimeType).append(":").append(encodedStr);
                vcard.e.append(photoStr.toString());
                vcard.e.append("\r\n");
                vcard.e.append("\r\n");
            }

            FileWriter fileWriter = null;
            try {
                // First check we can write to the file
                final File directory = vcardFile.getParentFile();
                // Parent directories are created when absent.
                if (directory != null && !directory.exists()) {
                    directory.mkdirs();
                }
                if (!vcardFile.exists()) {
                    vcardFile.createNewFile();
                }

                // FileWriter truncates the file, so each rewrite replaces the whole vCard. Text is
                // written in the platform default charset.
                fileWriter = new FileWriter(vcardFile);
                fileWriter.write(vcard.toString());
                success = true;
            } catch (final IOException e) {
                Logger.error(e);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (final IOException e) {
                        Logger.error(e);
                    }
                }
            }
        } else {
            Logger.warn("Cannot createVCard with non existent displayName or pin");
        }
        return success;
    }

    /**
     * Creates a vcard file using the input pin. The file will be named displayName.vcf in the given directory
     *
     * @param directory   The directory in which the new file will be created
     * @param displayName The display name for this contact.
     * @param pin         the pin to write into the vcard
     * @param photo       the photo to write into the vcard
     * @param maxSizeKiB  the max size in KiB to which the vcard file should be constrained
     * @return Path of the created vcard or an empty string if the vcard could not be created
     */
    public static String createVCardFile(final File directory,
                                         final String displayName,
                                         final String pin,
                                         final Value<DrawableHolder> photo,
                                         final long maxSizeKiB) {
        boolean success = false;
        // The file name is displayName used as is, plus ".vcf".
        final File vcardFile = new File(directory, displayName + ".vcf");
        try {
            // An ObservableException from the photo value leaves success false and the returned
            // path empty.
            success = writeVCard(vcardFile, displayName, pin, photo.get().getBytes());
            // Both steps must succeed. The shrink step runs even when the first write failed.
            success &= shrinkVCardIfRequired(vcardFile, displayName, pin, photo.get().getBytes(), maxSizeKiB, directory);
        } catch (final ObservableException e) {
            success = false;
        }

        // Failure is signalled by an empty string, never null.
        String path = "";
        if (success) {
            Logger.info("vcf file created successfully");
            path = vcardFile.getPath();
        } else {
            Logger.info("failed to create vcf file");
        }

        return path;
    }
    //endregion

    public static i<byte[]> getPhoto(final d_2 rootEntry) {
        // A null entry or an empty b list gives i.e(). Otherwise only the first element's a field
        // is passed on.
        if (rootEntry == null) {
            return i.e();
        }
        final List<d_2.n> list = rootEntry.b;
        if (list == null || list.isEmpty()) {
            return i.e();
        }
        final d_2.n p = list.get(0);
        return i.c(p.a);
    }

    public static boolean hasPhoto(final d_2 rootEntry) {
        if (rootEntry == null) {
            return false;
        }
        final List<d_2.n> list = rootEntry.b;
        if (list == null || list.isEmpty()) {
            return false;
        }
        final d_2.n p = list.get(0);
        // Unlike getPhoto, this also returns false when the first element or its a array is null
        // or empty.
        return p != null && p.a != null && p.a.length != 0;
    }
}
