/*
 * Checks that annotations on AnnotatedProperties survive a store and load round trip. The round
 * trip is done both through a byte stream and through a character stream, and annotations are
 * never counted as properties.
 */
package com.tordarel.commons.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class AnnotatedPropertiesTest {

    @Test
    void annotationsAreStoredCommentedOutAndLoadedBack() throws Exception {
        AnnotatedProperties properties = new AnnotatedProperties();
        properties.setProperty("url", "jdbc:h2:mem:x");
        properties.setAnnotation("label", "Database URL");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, null);
        // The annotation is written first, as a comment line #@name=value, so a plain Properties
        // reader skips it as a comment.
        assertTrue(out.toString("ISO-8859-1").startsWith("#@label=Database URL\n"));
        AnnotatedProperties fromStream = new AnnotatedProperties();
        fromStream.load(new ByteArrayInputStream(out.toByteArray()));

        StringWriter writer = new StringWriter();
        properties.store(writer, null);
        AnnotatedProperties fromReader = new AnnotatedProperties();
        fromReader.load(new StringReader(writer.toString()));

        // Both loaded copies must hold the same property and annotation.
        for (AnnotatedProperties loaded : new AnnotatedProperties[] {fromStream, fromReader}) {
            assertEquals("jdbc:h2:mem:x", loaded.getProperty("url"));
            assertEquals("Database URL", loaded.getAnnotation("label"));
            // Only url counts toward size; the annotation is not a property.
            assertEquals(1, loaded.size());
        }
        // With a default given, an absent annotation name returns that default.
        assertEquals("none", fromReader.getAnnotation("missing", "none"));
    }
}
