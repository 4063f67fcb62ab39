package com.norvanor.util;

import android.content.Context;

import com.norvanor.R;
import com.norvanor.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The raw word list R.raw.words: one word a line, the lines in runs of equal length, so each run
 * is a bucket of fixed-width records (the word and its line end).
 */
public final class PassphraseWords {
    public static final class WordBucket {
        public final int offset;
        public final int recordSize;
        public int count;

        WordBucket(int offset, int recordSize) {
            this.offset = offset;
            this.recordSize = recordSize;
        }
    }

    /** Buckets in file order, keyed by their byte offset. */
    public final Map<Integer, WordBucket> buckets = new LinkedHashMap<>();
    public int wordCount;

    /**
     * An unreadable word list gives no buckets and a word count of 0.
     */
    public static PassphraseWords load(Context context) {
        PassphraseWords words = new PassphraseWords();
        try (InputStream in = context.getResources().openRawResource(R.raw.words)) {
            WordBucket bucket = null;
            int offset = 0;
            int lineStart = 0;
            int b;
            while ((b = in.read()) != -1) {
                offset++;
                if (b == '\n') {
                    int recordSize = offset - lineStart;
                    if (recordSize > 1) {
                        if (bucket == null || bucket.recordSize != recordSize) {
                            bucket = new WordBucket(lineStart, recordSize);
                            words.buckets.put(lineStart, bucket);
                        }
                        bucket.count++;
                        words.wordCount++;
                    } else {
                        bucket = null;
                    }
                    lineStart = offset;
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "PassphraseWords: word list not read", new Object[0]);
            words.buckets.clear();
            words.wordCount = 0;
        }
        return words;
    }

    /**
     * Reads the record at offset from the start of the stream; the stream is reset first, so one
     * stream serves several reads.
     */
    public static String readWord(int offset, int recordSize, InputStream in) {
        try {
            return readRecord(offset, recordSize, in);
        } catch (IOException e) {
            throw new IllegalStateException("word list not readable", e);
        }
    }

    private static String readRecord(int offset, int recordSize, InputStream in) throws IOException {
        in.reset();
        long toSkip = offset;
        while (toSkip > 0) {
            long skipped = in.skip(toSkip);
            if (skipped <= 0) {
                throw new IOException("offset " + offset + " past the end of the word list");
            }
            toSkip -= skipped;
        }
        byte[] record = new byte[recordSize];
        int read = 0;
        while (read < recordSize) {
            int n = in.read(record, read, recordSize - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return new String(record, 0, read, "UTF-8").trim();
    }

    public static String randomLetters(String lettersAllowed, int length) {
        Random random = new SecureRandom();
        StringBuilder letters = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            letters.append(lettersAllowed.charAt(random.nextInt(lettersAllowed.length())));
        }
        return letters.toString();
    }
}
