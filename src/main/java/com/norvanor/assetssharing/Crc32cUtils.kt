package com.norvanor.assetssharing

import android.util.Base64
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream

/**
 * CRC32C (Castagnoli) checksums of files to upload: the asset server takes the hex form with a
 * token request and the storage server the base64 form in x-goog-hash. The checksum bytes are in
 * big-endian order.
 */
object Crc32cUtils {
    private val table = IntArray(256).also {
        for (n in 0 until 256) {
            var c = n
            for (k in 0 until 8) {
                c = if (c and 1 != 0) (c ushr 1) xor 0x82F63B78.toInt() else c ushr 1
            }
            it[n] = c
        }
    }

    /**
     * Reads the file when subscribed to; a missing or unreadable file ends in onError.
     */
    @JvmStatic
    fun crc32cOfFile(path: String): Single<ByteArray> = Single.fromCallable {
        var crc = -1
        FileInputStream(File(path)).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                for (i in 0 until read) {
                    crc = table[(crc xor buffer[i].toInt()) and 0xFF] xor (crc ushr 8)
                }
            }
        }
        crc = crc.inv()
        byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    }

    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it.toInt() and 0xFF) }

    @JvmStatic
    fun toBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
