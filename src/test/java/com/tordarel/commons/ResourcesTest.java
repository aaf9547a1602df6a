/*
 * Checks how Resources turns bundle keys into text, number, stream and image resources, including
 * the defaults used for absent keys. It also checks that a stream delivered in parts is read to
 * its end and that a serialized text resource still formats after the round trip.
 */
package com.tordarel.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tordarel.commons.res.TextResource;
import com.tordarel.commons.utils.SerializationUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    /**
     * The tests expect this bundle to hold the keys greeting, count, ratio and word.
     */
    private final Resources resources = Resources.forId("com.tordarel.commons.testres");

    @Test
    void textNumbersAndStreamsFromTheBundle() {
        assertEquals("Hello World", resources.createText("greeting").toString("World"));
        assertEquals("fallback", resources.createText("missing", "fallback").toString());
        // A null default gives a null string even when format arguments are supplied.
        assertNull(resources.createText("missing", null).toString("World"));
        assertEquals(42, resources.createNumber("count").toInt());
        assertEquals(1.5, resources.createNumber("ratio").toDouble());
        // The key word is present but still yields the default 7, as the absent key does below.
        assertEquals(7, resources.createNumber("word", 7).toInt());
        assertEquals(7, resources.createNumber("missing", 7).toInt());
        assertEquals("default", resources.createStream("missing", "default".getBytes(StandardCharsets.UTF_8)).toString());
    }

    @Test
    void streamThatReadsInPartsIsReadToItsEnd() {
        // Returns one stream made of a 600-byte part and a 400-byte part, so a single read can
        // stop after the first part; toArray must keep reading to reach all 1000 bytes.
        Resources parts = new Resources("parts", null) {
            @Override
            public Object get(String key, Locale locale) {
                return new SequenceInputStream(new ByteArrayInputStream(new byte[600]), new ByteArrayInputStream(new byte[400]));
            }
        };
        assertEquals(1000, parts.createStream("data").toArray().length);
    }

    @Test
    void serializedResourceFindsItsOwnerAgain() {
        TextResource text = resources.createText("greeting");
        // Serializes and deserializes the text; the copy still formats with the bundle text and
        // reports its key as id#key.
        TextResource copy = (TextResource) SerializationUtils.toObject(SerializationUtils.toByteArray(text));
        assertEquals("Hello again", copy.toString("again"));
        assertEquals("com.tordarel.commons.testres#greeting", copy.getAbsoluteKey());
    }

    @Test
    void imageResourceGivesAnIconOfThePng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The PNG bytes are given as the default value, and the icon keeps the 3 by 2 size of the
        // written image.
        Icon icon = Resources.forId("images").createImage("logo", png.toByteArray()).toIcon(null);
        assertEquals(3, icon.getIconWidth());
        assertEquals(2, icon.getIconHeight());
    }
}
