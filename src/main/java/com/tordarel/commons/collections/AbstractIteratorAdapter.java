package com.tordarel.commons.collections;

import java.util.Iterator;

/**
 * Forwards the Iterator methods to the wrapped iterator, so subclasses override only what they
 * need to watch.
 */
public class AbstractIteratorAdapter<E> implements Iterator<E> {

    protected final Iterator<E> iterator;

    public AbstractIteratorAdapter(Iterator<E> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public E next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
