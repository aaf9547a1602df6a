/*
 * Checks the Comparators helpers by sorting small word lists: chaining, reversing, null placement
 * and case-insensitive comparison.
 */
package com.tordarel.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComparatorsTest {

    @Test
    void chainedReversedAndNullSafe() {
        Comparator<String> byLength = Comparator.comparingInt(String::length);
        // Length is compared first, and create() breaks ties: "a" and "c" both have length 1, so
        // "a" comes before "c".
        Comparator<String> chained = Comparators.chained(byLength, Comparators.create());
        List<String> words = new ArrayList<>(Arrays.asList("bb", "a", "ab", "c"));
        words.sort(chained);
        assertEquals(Arrays.asList("a", "c", "ab", "bb"), words);
        words.sort(Comparators.reverse(chained));
        assertEquals(Arrays.asList("bb", "ab", "c", "a"), words);

        List<String> withNull = new ArrayList<>(Arrays.asList("b", null, "a"));
        withNull.sort(Comparators.create());
        assertEquals(Arrays.asList(null, "a", "b"), withNull);
        // With true as the third argument, null sorts after a non-null value, the reverse of
        // create()'s null-first order shown above.
        assertTrue(Comparators.nullSafeCompare(null, "a", true) > 0);
    }

    @Test
    void caseInsensitiveCompareSortsNullsFirst() {
        assertEquals(0, Comparators.caseInsensitiveCompare("a", "A"));
        assertTrue(Comparators.caseInsensitiveCompare(null, "a") < 0);
        // "B" after "a" shows that case is ignored; in plain String order, "B" would come first.
        assertTrue(Comparators.caseInsensitiveCompare("B", "a") > 0);
    }
}
