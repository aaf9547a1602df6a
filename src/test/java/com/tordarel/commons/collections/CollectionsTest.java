/*
 * Checks collection helpers: class-keyed lookup along the superclass chain, single and compound
 * iterators, and the two time-limited containers. The container tests sleep past a 200 ms
 * interval.
 */
package com.tordarel.commons.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void classMapFindsValuesAlongTheSuperclassChain() {
        // Lookup falls back to superclasses: Integer finds the Number entry, String finds nothing
        // until Object is mapped, and a key that is not a Class gives null.
        ClassMap<String> map = new ClassMap<>();
        map.put(Number.class, "number");
        assertEquals("number", map.get(Integer.class));
        assertNull(map.get(String.class));
        assertNull(map.get("not a class"));
        map.put(Object.class, "object");
        assertEquals("object", map.get(String.class));
    }

    @Test
    void singleAndCompoundIterators() {
        // A SingleIterator holding null still has one element, so null is returned once before the
        // iterator is exhausted.
        Iterator<?> single = new SingleIterator(null);
        assertTrue(single.hasNext());
        assertNull(single.next());
        assertFalse(single.hasNext());
        assertThrows(NoSuchElementException.class, single::next);

        List<Object> all = new ArrayList<>();
        // The first value comes out before the iterator's elements; an array given as the first
        // value yields its elements, as "d" shows.
        new CompoundIterator("a", Arrays.asList("b", "c").iterator()).forEachRemaining(all::add);
        new CompoundIterator(new Object[] {"d"}, Collections.emptyIterator()).forEachRemaining(all::add);
        assertEquals(Arrays.asList("a", "b", "c", "d"), all);
    }

    @Test
    void temporaryContainerDropsEntriesAfterTheInterval() throws Exception {
        // put returns the previous value (null, then 1 for a). Putting a again makes b the eldest
        // key and 3 the newest value.
        TemporaryContainer<String, Integer> container = new TemporaryContainer<>(200);
        assertNull(container.put("a", 1));
        container.put("b", 2);
        assertEquals(1, container.put("a", 3));
        assertEquals("b", container.eldestKey());
        assertEquals(3, container.newestValue());
        assertEquals(Collections.singleton("b"), container.removeByValue(2));
        assertEquals(1, container.size());
        // 300 ms passes the 200 ms interval, so a is gone and the size drops to 0.
        Thread.sleep(300);
        assertNull(container.get("a"));
        assertEquals(0, container.size());
        // An interval of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new TemporaryContainer<String, String>(0));
    }

    @Test
    @SuppressWarnings("deprecation")
    void timeStampedContainerDropsEntriesAfterTheInterval() throws Exception {
        // Runs the same expiry check for the deprecated TimeStampedContainer.
        TimeStampedContainer<String, Integer> container = new TimeStampedContainer<>(200);
        container.put("a", 1);
        assertEquals(1, container.get("a"));
        Thread.sleep(300);
        assertNull(container.get("a"));
    }
}
