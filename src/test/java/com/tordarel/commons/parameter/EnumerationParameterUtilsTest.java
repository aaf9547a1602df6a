/*
 * Checks how enumeration parameter text is split into items, with quoting, escapes and a chosen
 * separator. It also checks value|label items and their sorting by label.
 */
package com.tordarel.commons.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnumerationParameterUtilsTest {

    @Test
    void splitsOutsideQuotesOnly() throws Exception {
        // Commas inside quotes don't split, and a backslash keeps a quote in the value; with these
        // arguments the trailing comma yields a final empty item.
        assertEquals(Arrays.asList("a", "b,c", "d\"e", ""), EnumerationParameterUtils.parseStringItems("a,\"b,c\",\"d\\\"e\",", null, true));
        assertEquals(Arrays.asList("a", "b"), EnumerationParameterUtils.parseStringItems("a;b", ';', false));
        // An unfinished quote ending in a backslash throws ParseException.
        assertThrows(ParseException.class, () -> EnumerationParameterUtils.parseStringItems("\"a\\", null, false));
    }

    @Test
    void labeledValuesParseAndSortByLabel() throws Exception {
        // Items are value|label, and \| keeps a bar in the value. The empty item between the two
        // commas is dropped here, while the false call below turns a lone comma into a null first
        // item.
        List<LabeledString> items = EnumerationParameterUtils.parseLabeledItems("x|Zed,,a\\|b|alpha,y", null, true);
        assertEquals(Arrays.asList(new LabeledString("x", "Zed"), new LabeledString("a|b", "alpha"), new LabeledString("y", null)), items);
        assertNull(EnumerationParameterUtils.parseLabeledItems(",", null, false).get(0));
        // The sorted order is alpha, y, Zed; y has no label.
        Collections.sort(items);
        assertEquals("[a\\|b|alpha, y, x|Zed]", items.toString());
    }
}
