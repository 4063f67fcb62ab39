/*
 * Computes a 64-bit hash of a byte array by length: up to 32 bytes, 33 to 64 bytes, or more than
 * 64 bytes. Each path then goes through the same last step, which mixes in the first and last
 * 8-byte words. readLong supplies little-endian words, weakHash reduces 32 bytes to two longs
 * written into an array the caller supplies, and mix folds two longs into one. The class holds no
 * state, so each result depends only on the input bytes. A null array throws NullPointerException
 * when its length is read.
 */
package com.elvefen.android.ads.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteHasher {

    /**
     * A 20-byte input takes the first branch, a 40-byte input the second and a 65-byte input the
     * third.
     */
    public static long hash(byte[] bytes) {
        long result;
        if (bytes.length <= 32) {
            // Up to 32 bytes: whole 8-byte words first, then the remaining tail bytes.
            int alignedLength = bytes.length & ~7;
            int tailLength = bytes.length & 7;
            // Seeding with the length means an array and the same array with trailing zero bytes
            // start from different states.
            long h = bytes.length * -4132994306676758123L ^ 0xec9b9ee68cf8f8ddL;
            int pos = 0;
            while (pos < alignedLength) {
                long k = readLong(bytes, pos) * -4132994306676758123L;
                pos += 8;
                h = -4132994306676758123L * (h ^ (k ^ k >>> 47) * -4132994306676758123L);
            }
            if (tailLength != 0) {
                long tail = 0L;
                int count = Math.min(tailLength, 8);
                for (int index = 0; index < count; index++) {
                    // Byte alignedLength + index goes to bits index * 8 and up, the same
                    // low-byte-first order that readLong uses.
                    tail |= (bytes[alignedLength + index] & 0xffL) << index * 8;
                }
                h = (h ^ tail) * -4132994306676758123L;
            }
            long finalMix = (h ^ h >>> 47) * -4132994306676758123L;
            result = finalMix ^ finalMix >>> 47;
        } else {
            if (bytes.length > 64) {
                // Longer inputs: 64-byte rounds over two 128-bit states.
                int length = bytes.length;
                long first = readLong(bytes, 0);
                // Words near the end seed the state, so the final bytes affect it before any round
                // runs.
                long x = readLong(bytes, length - 16) ^ 0x8d58ac26afe12e47L;
                long y = readLong(bytes, length - 56) ^ 0xa5b85c5e198ed849L;
                long[] v = new long[2];
                long[] w = new long[2];
                // The last 64 bytes go into v and w first, so bytes past the last full round are
                // still included.
                weakHash(bytes, length - 64, length, x, v);
                weakHash(bytes, length - 32, length * -8261664234251669945L, -6505348102511208375L, w);
                long vHigh = v[1];
                long z = y + (vHigh ^ vHigh >>> 47) * -8261664234251669945L;
                long xState = -8261664234251669945L * Long.rotateRight(z + first, 39);
                long yState = Long.rotateRight(x, 33) * -8261664234251669945L;
                int pos = 0;
                // This is (length - 1) rounded down to a multiple of 64: 100 bytes give 64 (one
                // round) and 129 give 128 (two rounds). Because length is over 64, it is never 0
                // and at least one round runs.
                int remaining = length - 1 & ~0x3f;
                while (true) {
                    long roundX = Long.rotateRight(xState + yState + v[0] + readLong(bytes, pos + 16), 37) * -8261664234251669945L;
                    long roundY = Long.rotateRight(v[1] + yState + readLong(bytes, pos + 48), 42) * -8261664234251669945L;
                    long roundZ = roundX ^ w[1];
                    yState = roundY ^ v[0];
                    xState = Long.rotateRight(z ^ w[0], 33);
                    // Java evaluates v[1] and the other arguments before weakHash overwrites v, so
                    // the new state is built from the old one.
                    weakHash(bytes, pos, v[1] * -8261664234251669945L, w[0] + roundZ, v);
                    weakHash(bytes, pos + 32, xState + w[1], yState, w);
                    pos += 64;
                    remaining -= 64;
                    if (remaining == 0) {
                        result = mix(mix(v[0], w[0]) + (yState >>> 47 ^ yState) * -8261664234251669945L + roundZ, mix(v[1], w[1]) + xState);
                        // This repeats the shared last step below, because this branch returns
                        // from inside the loop.
                        long head = bytes.length >= 8 ? readLong(bytes, 0) : -6505348102511208375L;
                        long mixed = mix(result + (bytes.length >= 9 ? readLong(bytes, bytes.length - 8) : -6505348102511208375L), head);
                        return mixed == 0L || mixed == 1L ? mixed + -2L : mixed;
                    }
                    z = roundZ;
                }
            }
            // 33 to 64 bytes: hash the first and the last 32 bytes separately, then combine.
            int length = bytes.length;
            long word24 = readLong(bytes, 24);
            // start and end (below) each take a 32-byte window, one at the front and one at the
            // back; for 33 bytes the two windows overlap in all but one byte.
            long start = readLong(bytes, 0) + (length + readLong(bytes, length - 16)) * -6505348102511208375L;
            long startRotated52 = Long.rotateRight(start + word24, 52);
            long startRotated37 = Long.rotateRight(start, 37);
            long startSum8 = start + readLong(bytes, 8);
            long startMix = startRotated37 + Long.rotateRight(startSum8, 7);
            long startSum16 = startSum8 + readLong(bytes, 16);
            long startHash = Long.rotateRight(startSum16, 31) + startRotated52 + startMix;
            long end = readLong(bytes, 16) + readLong(bytes, length - 32);
            long lastWord = readLong(bytes, length - 8);
            long endRotated52 = Long.rotateRight(end + lastWord, 52);
            long endRotated37 = Long.rotateRight(end, 37);
            long endSum24 = end + readLong(bytes, length - 24);
            long endMix = endRotated37 + Long.rotateRight(endSum24, 7);
            long endSum16 = readLong(bytes, length - 16) + endSum24;
            long combined = (Long.rotateRight(endSum16, 31) + endRotated52 + endMix + (word24 + startSum16)) * -4288712594273399085L
                    + (endSum16 + lastWord + startHash) * -6505348102511208375L;
            long shifted = (combined ^ combined >>> 47) * -6505348102511208375L + startHash;
            result = (shifted ^ shifted >>> 47) * -4288712594273399085L;
        }
        // For arrays under 8 bytes a fixed constant is used instead of the first word, and under 9
        // bytes instead of the last word.
        long head = bytes.length >= 8 ? readLong(bytes, 0) : -6505348102511208375L;
        long mixed = mix(result + (bytes.length >= 9 ? readLong(bytes, bytes.length - 8) : -6505348102511208375L), head);
        // 0 and 1 are never returned.
        return mixed == 0L || mixed == 1L ? mixed + -2L : mixed;
    }

    /**
     * a is folded in twice and b once, so swapping the arguments changes the input to the rounds.
     */
    private static final long mix(long a, long b) {
        long k = ((b ^ a) * -4132994306676758123L);
        k ^= k >>> 47;
        k = ((a ^ k) * -4132994306676758123L);
        return (k ^ (k >>> 47)) * -4132994306676758123L;
    }

    /**
     * Reads 8 bytes from pos, lowest byte first; if pos + 8 passes the array length,
     * ByteBuffer.wrap throws IndexOutOfBoundsException.
     */
    private static final long readLong(byte[] bytes, int pos) {
        ByteBuffer buf = ByteBuffer.wrap(bytes, pos, 8);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getLong();
    }

    /**
     * Reads the four words in bytes pos to pos + 31 and writes two results to out[0] and out[1],
     * so out needs at least two slots.
     */
    private static final void weakHash(byte[] bytes, int pos, long a, long b, long[] out) {
        long c = readLong(bytes, pos);
        long d = readLong(bytes, pos + 8);
        long e = readLong(bytes, pos + 16);
        long f = readLong(bytes, pos + 24);
        a += c;
        b = Long.rotateRight(b + a + f, 51);
        c = a;
        a += d;
        a += e;
        out[0] = a + f;
        out[1] = b + Long.rotateRight(a, 23) + c;
    }
}
