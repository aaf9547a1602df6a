/*
 * Checks Assert's null handling and messages. equals passes for two nulls or for equal values and
 * names both values when they differ. instanceOf passes for null and for subtypes, and fails with
 * a message naming both classes.
 */
package com.tordarel.commons;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AssertTest {

    @Test
    void equalsIsNullSafeAndNamesBothValues() {
        assertDoesNotThrow(() -> Assert.equals(null, null));
        assertDoesNotThrow(() -> Assert.equals("a", "a"));
        assertEquals("null is not equal to a", assertThrows(AssertException.class, () -> Assert.equals(null, "a")).getMessage());
        assertThrows(AssertException.class, () -> Assert.equals("a", null));
    }

    @Test
    void instanceOfPassesNullAndSubtypes() {
        assertDoesNotThrow(() -> Assert.instanceOf(null, String.class));
        assertDoesNotThrow(() -> Assert.instanceOf(1, Number.class));
        assertEquals("java.lang.String not <: java.lang.Number",
                assertThrows(AssertException.class, () -> Assert.instanceOf("1", Number.class)).getMessage());
        // isTrue with false throws the same AssertException type as the other checks.
        assertThrows(AssertException.class, () -> Assert.isTrue(false, "x"));
    }
}
