/*
 * Turns the plain iterator wrapper into a ListIterator by passing each list-specific call straight
 * to the wrapped ListIterator, so subclasses need only override the calls they want to observe.
 */
package com.tordarel.commons.collections;

import java.util.ListIterator;

public class AbstractListIteratorAdapter<E> extends AbstractIteratorAdapter<E> implements ListIterator<E> {
    public AbstractListIteratorAdapter(ListIterator<E> iterator) {
        super(iterator);
    }

    private ListIterator<E> listIterator() {
        // The cast holds because the only constructor takes a ListIterator.
        return (ListIterator<E>)iterator;
    }

    @Override
    public boolean hasPrevious() {
        return listIterator().hasPrevious();
    }

    @Override
    public E previous() {
        return listIterator().previous();
    }

    @Override
    public int nextIndex() {
        return listIterator().nextIndex();
    }

    @Override
    public int previousIndex() {
        return listIterator().previousIndex();
    }

    @Override
    public void set(E obj) {
        listIterator().set(obj);
    }

    @Override
    public void add(E obj) {
        listIterator().add(obj);
    }
}
