/*
 * Tests assorted helpers: a data handler wrapper that closes its source once the returned stream
 * is closed, searches and classification along exception cause chains, checks on compressed file
 * names, thread and heap dump writing, and Java serialization round trips.
 */
package com.tordarel.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @Test
    void dataHandlerClosesItsSourceWhenTheStreamCloses(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("data.txt"), "payload");
        // A one-element array lets the anonymous subclass set a flag that the test can still read,
        // because locals captured by an inner class must be effectively final.
        boolean[] closed = {false};
        DataHandler source = new DataHandler(new FileDataSource(file.toFile())) {
            // DataHandler declares no close method of its own, so the wrapper has to reach this
            // method itself for the flag to change.
            @SuppressWarnings("unused")
            public void close() {
                closed[0] = true;
            }
        };
        try (InputStream in = AutoCloseDataHandler.wrap(source).getInputStream()) {
            assertEquals("payload", new String(in.readAllBytes()));
            // The source must stay open while the stream is read and close only when the try block
            // closes the stream.
            assertFalse(closed[0]);
        }
        assertTrue(closed[0]);
    }

    @Test
    void causeChainsSessionsAndConnectionErrors() {
        IOException io = new IOException("disk");
        // The IOException sits two levels down, behind an InvocationTargetException, so the search
        // must walk the whole cause chain, not only the first cause.
        Exception chain = new RuntimeException(new InvocationTargetException(io));
        assertTrue(ExceptionUtils.isCausedBy(chain, IOException.class));
        // The extra pattern "d.*" fits the message "disk", so this call is still expected to find
        // the cause.
        assertTrue(ExceptionUtils.isCausedBy(chain, IOException.class, true, "d.*"));
        assertFalse(ExceptionUtils.isCausedBy(chain, IllegalStateException.class));
        assertSame(io, ExceptionUtils.getCause(new InvocationTargetException(io), IOException.class));
        // Each element of the chain prints as its class name, followed by ": " and the message
        // only when there is one, with the given separator between elements.
        assertEquals("java.lang.RuntimeException: x | java.lang.IllegalStateException",
                ExceptionUtils.exceptionChainToString(new RuntimeException("x", new IllegalStateException()), " | "));

        assertTrue(ExceptionUtils.isInvalidSession(new RuntimeException(new InvalidSessionException(false))));
        // An invalid session is also recognized from the marker text embedded in a longer message,
        // with text before it and a line after it.
        assertTrue(ExceptionUtils.isInvalidSession(new Exception("Error: " + ExceptionUtils.MSG_INVALID_SESSION + "\nmore")));
        assertFalse(ExceptionUtils.isInvalidSession(new Exception()));
        // The exception built with true must be classed as a SAML session failure when it is
        // wrapped one level down.
        assertTrue(ExceptionUtils.isInvalidSamlSessionException(new RuntimeException(new InvalidSessionException(true))));

        // A wrapped ConnectException counts as a connection error, while a message alone does not.
        assertTrue(ExceptionUtils.isConnectionError(new RuntimeException(new ConnectException())));
        assertFalse(ExceptionUtils.isConnectionError(new RuntimeException("x")));
    }

    @Test
    void compressedFileNames() {
        // The upper-case "TAR.GZ" must still count, so the check ignores case.
        assertTrue(FileInfoUtils.isCompressed("archive.TAR.GZ"));
        assertFalse(FileInfoUtils.isCompressed("notes.txt"));
        // A bare extension with no dot before it, or a name that ends in a dot, must not count as
        // compressed.
        assertFalse(FileInfoUtils.isCompressed("zip"));
        assertFalse(FileInfoUtils.isCompressed("archive.zip."));
    }

    @Test
    void threadAndHeapDumps(@TempDir Path dir) throws Exception {
        StringWriter text = new StringWriter();
        new JVMDumpSupport().writeThreadDump(new PrintWriter(text));
        // Each thread header is expected as the quoted thread name followed by " Id=" and the
        // thread id, and stack frames as class name, method name and "(".
        assertTrue(text.toString().contains("\"" + Thread.currentThread().getName() + "\" Id=" + Thread.currentThread().getId()));
        assertTrue(text.toString().contains(UtilsTest.class.getName() + ".threadAndHeapDumps("));

        File heap = dir.resolve("heap" + JVMDumpSupport.getHeapDumpFileExtension()).toFile();
        // The file is filled in advance, so saving with true has to replace it; the size check and
        // the one-file listing show that no other file was left beside it.
        Files.writeString(heap.toPath(), "old");
        new JVMDumpSupport().saveHeapDump(heap, true);
        assertTrue(heap.length() > 1000);
        assertEquals(Arrays.asList(heap), FileUtils.listFiles(dir.toFile()));
    }

    @Test
    void objectsToBytesAndBack() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", null));
        // A list holding a null element must round-trip unchanged, both with the default class
        // loader and with an explicit one.
        assertEquals(list, SerializationUtils.toObject(SerializationUtils.toByteArray(list)));
        assertEquals(list, SerializationUtils.toObject(SerializationUtils.toByteArray(list), getClass().getClassLoader()));
        assertNull(SerializationUtils.toObject(SerializationUtils.toByteArray(null)));
        // Two arbitrary bytes are not a valid serialized stream, and the failure must surface as
        // an unchecked RuntimeException.
        assertThrows(RuntimeException.class, () -> SerializationUtils.toObject(new byte[] {1, 2}));
    }
}
