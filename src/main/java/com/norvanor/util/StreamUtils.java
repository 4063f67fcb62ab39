package com.norvanor.util;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    /**
     * Null is ignored, and any exception from close, including runtime ones, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception  ignore) {
            }
        }
    }

    /**
     * Reads a stream of bytes.
     *
     * @param inputStream to be read from.
     * @param length used to allocate initial buffer size. If 1024 or less, will use a default (1024)
     * @return the bytes read
     * @throws IOException
     * @throws OutOfMemoryError
     */
    public static byte[] readBytes(InputStream inputStream, int length) throws IOException,
            OutOfMemoryError {
        // Lengths of 1024 or less, including -1 for unknown, use 1024; for example, 5000
        // preallocates 5000. The buffer still grows if the stream turns out to be longer.
        int readLength = (length <= 1024) ? 1024 : length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(readLength);
        copy(inputStream, bytes);
        try {
            return bytes.toByteArray();
        } finally {
            closeQuietly(bytes);
        }
    }

    /**
     * Copies data from the input stream to the output stream.
     *
     * @throws IOException on error
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws
            IOException, OutOfMemoryError {
        // Reads to end of stream in 4096-byte chunks. The output stream is flushed but not closed
        // here.
        byte[] buffer = new byte[4096];
        while (true) {
            final int read = inputStream.read(buffer);
            if (read == -1) {
                break;
            }
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
    }
}
