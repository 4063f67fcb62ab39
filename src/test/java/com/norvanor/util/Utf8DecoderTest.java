package com.norvanor.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class Utf8DecoderTest {

    /** A text cut inside its last character (as the core's messages are read) ends in a replacement instead of never returning. */
    @Test(timeout = 10000)
    public void aTextCutInsideItsLastCharacterEndsInAReplacement() {
        byte[] cafe = "Café".getBytes(StandardCharsets.UTF_8);
        assertEquals("Caf\uFFFD", new Utf8Decoder().decode(Arrays.copyOf(cafe, cafe.length - 1)));
    }
}
