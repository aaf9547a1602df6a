/*
 * Checks that println ends each line with the ending passed to the constructor, here \r\n, for
 * strings and numbers alike; the writer is closed before the bytes are read.
 */
package com.tordarel.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GenericPrintWriterTest {

    @Test
    void printlnEndsLinesWithTheChosenEnding() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GenericPrintWriter writer = new GenericPrintWriter(out, StandardCharsets.UTF_8, "\r\n")) {
            writer.println("a");
            writer.println(2);
        }
        assertEquals("a\r\n2\r\n", out.toString(StandardCharsets.UTF_8));
    }
}
