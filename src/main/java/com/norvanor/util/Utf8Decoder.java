package com.norvanor.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes UTF-8, substituting the decoder's replacement for malformed input instead of throwing.
 * decode resets and reuses one decoder, so concurrent calls on one instance would interfere.
 */
public final class Utf8Decoder {
  private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

  public Utf8Decoder() {
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
  }

  public final String decode(byte[] bytes) {
    decoder.reset();
    // Sized to the byte count; the result is cut to the written length at the end.
    char[] chars = new char[bytes.length];
    CharBuffer charBuffer = CharBuffer.wrap(chars);
    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
    boolean hasRemaining;
    do {
      hasRemaining = byteBuffer.hasRemaining();
      final int oldIo = byteBuffer.position();
      final int oldCo = charBuffer.position();
      // Every pass has endOfInput true, since the whole input is in the buffer, so a truncated trailing sequence is reported.
      CoderResult result = decoder.decode(byteBuffer, charBuffer, true);
      final boolean errorMessaged = (oldIo != byteBuffer.position()) && (oldCo == charBuffer.position());
      // Malformed input is replaced and at least one byte is skipped so decoding keeps going; a
      // pass that decoded text before the malformed bytes leaves them to the next pass
      if ((result.isError() && oldCo == charBuffer.position()) || errorMessaged) {
        charBuffer.append(decoder.replacement());
        if (oldIo == byteBuffer.position()) {
          byteBuffer.get();
        }
      }
    } while(hasRemaining);
    return new String(chars, 0, charBuffer.position());
  }

}
