/*
 * Chains two iterators so that every element of the first is returned before any element of the
 * second. The extra constructors wrap a single object, an array or a collection as the first
 * iterator. Removal is not supported.
 */
package com.tordarel.commons.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterator, which iterates over first Iterator <code>it1</code> and if it has no more objects,
 * iterates over second Iterator <code>it2</code>.
 *
 */
public class CompoundIterator implements Iterator {

    private final Iterator it1;
    private final Iterator it2;

    public CompoundIterator(Object o, Iterator it2) {
        this(new SingleIterator(o), it2);
    }

    public CompoundIterator(Object[] arr, Iterator it2) {
        this(Arrays.asList(arr).iterator(), it2);
    }

    public CompoundIterator(Collection c, Iterator it2) {
        this(c.iterator(), it2);
    }

    public CompoundIterator(Iterator it1, Iterator it2) {
        this.it1 = it1;
        this.it2 = it2;
    }

    @Override
	public boolean hasNext() {
        return it1.hasNext() || it2.hasNext();
    }

    @Override
	public Object next() {
        // Testing it1 again on each call lets an exhausted first iterator hand over to it2, which
        // throws NoSuchElementException once it is empty too.
        return it1.hasNext() ? it1.next() : it2.next();
    }

    @Override
	public void remove() {
        throw new UnsupportedOperationException();
    }

}
