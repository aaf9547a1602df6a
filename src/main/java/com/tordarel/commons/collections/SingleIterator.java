/*
 * Iterator that yields one given object, which may be null, exactly once and then reports that it
 * is exhausted; removal is not supported.
 */
package com.tordarel.commons.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator, which returns only one object.
 *
 */
public class SingleIterator implements Iterator {

    private final Object o;

    private boolean end = false;

    public SingleIterator(Object o) {
        this.o = o;
    }

    @Override
	public boolean hasNext() {
        return ! end;
    }

    @Override
	public Object next() {
        if (end) {
            throw new NoSuchElementException();
        }
        // The flag is set before returning, so a second call throws NoSuchElementException.
        end = true;
        return o;
    }

    @Override
	public void remove() {
        throw new UnsupportedOperationException();
    }

}
