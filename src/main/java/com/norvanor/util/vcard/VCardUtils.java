package com.norvanor.util.vcard;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vcard.VCardBuilder;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardSourceDetector;
import com.android.vcard.exception.VCardVersionException;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;
import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;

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

        final VCardSourceDetector vcardSink = new VCardSourceDetector();

        // On a version exception the file is parsed again with the other parser
        try (FileInputStream stream = new FileInputStream(vcardFile)) {
            final VCardParser vcardParser = new VCardParser_V21();
            vcardParser.addInterpreter(interpreter);
            vcardParser.addInterpreter(vcardSink);

            vcardParser.parse(stream);
        } catch (final VCardVersionException ex) {
            Logger.info("VCard parsing version exception handled: %s", ex.getMessage());

            try (FileInputStream stream = new FileInputStream(vcardFile)) {
                final VCardParser vcardParser = new VCardParser_V30();
                vcardParser.addInterpreter(interpreter);
                vcardParser.addInterpreter(vcardSink);

                vcardParser.parse(stream);
                Logger.info("vCard Parsed");
            } catch (final Exception e) {
                Logger.error(e, "Failed to parse vcard");
            }
        } catch (final Exception e) {
            Logger.error(e, "Failed to parse vcard");
        }

        return entryHandler.firstEntry.or(new VCardEntry());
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
                try (FileInputStream photoStream = new FileInputStream(resizedPhotoFile)) {
                    resizedPhoto = ByteStreams.toByteArray(photoStream);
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
            final VCardBuilder vcard = new VCardBuilder();
            vcard.appendLine("X-RIM-PIN", pin);

            final List<ContentValues> valueList = new ArrayList<>();
            final ContentValues cv = new ContentValues();
            // A Contacts structured-name row, where data1 holds the display name.
            cv.put("mimetype", "vnd.android.cursor.item/name");
            cv.put("data1", displayName);
            valueList.add(cv);
            vcard.appendNameProperties(valueList);

            if (photo != null && photo.length > 0) {
                // Append the photo as a base64-encoded PHOTO property
                final String encodedStr = new String(Base64.encode(photo, Base64.NO_WRAP));
                final String vcardMimeType = com.android.vcard.VCardUtils.guessImageType(photo);
                vcard.appendPhotoLine(encodedStr, vcardMimeType);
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

    public static Optional<byte[]> getPhoto(final com.android.vcard.VCardEntry rootEntry) {
        // A null entry or an empty photo list gives Optional.absent(). Otherwise only the first
        // photo's bytes are passed on.
        if (rootEntry == null) {
            return Optional.absent();
        }
        final List<com.android.vcard.VCardEntry.PhotoData> list = rootEntry.getPhotoList();
        if (list == null || list.isEmpty()) {
            return Optional.absent();
        }
        final com.android.vcard.VCardEntry.PhotoData p = list.get(0);
        return Optional.fromNullable(p.getBytes());
    }

    public static boolean hasPhoto(final com.android.vcard.VCardEntry rootEntry) {
        if (rootEntry == null) {
            return false;
        }
        final List<com.android.vcard.VCardEntry.PhotoData> list = rootEntry.getPhotoList();
        if (list == null || list.isEmpty()) {
            return false;
        }
        final com.android.vcard.VCardEntry.PhotoData p = list.get(0);
        // Unlike getPhoto, this also returns false when the first photo or its bytes are null
        // or empty.
        return p != null && p.getBytes() != null && p.getBytes().length != 0;
    }
}
