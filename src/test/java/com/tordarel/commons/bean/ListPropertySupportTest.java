/*
 * Checks that ListPropertySupport reports each change exactly once through listChanged, giving the
 * old index and value and the new index and value. The cases cover direct list calls, insertion by
 * order key, and edits made through iterators.
 */
package com.tordarel.commons.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class ListPropertySupportTest {

    static class RecordingList extends ListPropertySupport<Object> {
        private static final long serialVersionUID = 1L;
        final List<String> changes = new ArrayList<>();

        /**
         * Records each call as index:old>newIndex:new, so the expected strings show -1 and null
         * where there is no old or no new position.
         */
        @Override
        protected void listChanged(int index, Object oldValue, int newIndex, Object newValue) {
            changes.add(index + ":" + oldValue + ">" + newIndex + ":" + newValue);
        }
    }

    record Key(String key) implements OrderElement {
        @Override
        public String getOrderKey() {
            return key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    @Test
    void everyChangeIsReportedOnce() {
        RecordingList list = new RecordingList();
        list.add("a");
        list.add(0, "b");
        list.set(1, "c");
        list.remove("b");
        list.addAll(Arrays.asList("d", "e"));
        list.clear();
        // Trace: remove("b") reports -1 for both indices, addAll reports the added values as one
        // list at start index 1, and clear reports index 0 with the whole list.
        assertEquals(Arrays.asList("-1:null>0:a", "-1:null>0:b", "1:a>1:c", "-1:b>-1:null",
                "-1:null>1:[d, e]", "0:[c, d, e]>-1:null"), list.changes);
        assertEquals(0, list.size());
    }

    @Test
    void addByOrderPlacesElementsByKey() {
        RecordingList list = new RecordingList();
        list.add(new Key("m"));
        list.add("plain");
        // After these three calls the order is c first, z last and the second m after plain, as
        // the array below shows.
        list.addByOrder(new Key("c"));
        list.addByOrder(new Key("z"));
        list.addByOrder(new Key("m"));
        assertEquals("[c, m, plain, m, z]", Arrays.toString(list.toArray()));
        assertEquals("-1:null>0:c", list.changes.get(2));
        // Two plain adds and three addByOrder calls give five reports, one per insertion.
        assertEquals(5, list.changes.size());
    }

    @Test
    void iteratorsReportTheIndexOfTheElementTheyChange() {
        RecordingList list = new RecordingList();
        list.addAll(Arrays.asList("a", "b", "c", "d"));
        list.changes.clear();
        Iterator<Object> it = list.iterator();
        it.next();
        it.remove();
        it.next();
        it.remove();
        ListIterator<Object> li = list.listIterator();
        li.next();
        li.set("x");
        li.next();
        li.remove();
        li = list.listIterator(1);
        li.add("y");
        li.previous();
        li.set("z");
        // Each report gives the index the element had when it changed. Both Iterator removals are
        // at 0. After the ListIterator adds y at 1, previous returns y, so set replaces it at
        // index 1.
        assertEquals(Arrays.asList("0:a>-1:null", "0:b>-1:null", "0:c>0:x", "1:d>-1:null", "-1:null>1:y", "1:y>1:z"), list.changes);
        assertEquals("[x, z]", Arrays.toString(list.toArray()));
    }
}
