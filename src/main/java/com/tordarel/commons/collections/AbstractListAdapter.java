/*
 * Wraps a List and hands each List call to it unchanged, returning its result as is. No method
 * goes through another method of this class, so overriding add(E) in a subclass has no effect on
 * addAll. The wrapped list is stored by reference and not copied, so the adapter and whoever
 * created it share one list. Iterators, list iterators and sublists come straight from the wrapped
 * list, so changes made through them bypass any subclass override.
 */
package com.tordarel.commons.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Forwards every List method straight to the wrapped list, never through another method of this
 * class, so a subclass that overrides one method sees each call once.
 */
public class AbstractListAdapter<E> implements List<E>, Serializable {

    /**
     * The adapter is declared Serializable, but a serialized instance also writes the wrapped
     * list, so serialization fails with NotSerializableException when that list is not
     * serializable.
     */
    private static final long serialVersionUID = 1L;

    protected final List<E> list;

    /**
     * Keeps the given list itself, so later changes made to it by its owner show through this
     * adapter.
     */
    public AbstractListAdapter(List<E> list) {
        this.list = list;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator belongs to the wrapped list, so a subclass watching remove(Object) does not
        // see removals made through it.
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(E e) {
        return list.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        list.add(index, element);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return list.listIterator(index);
    }

    /**
     * The view writes straight into the wrapped list, so a subclass does not see changes made
     * through it.
     */
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    /**
     * Compares o against the wrapped list, so the adapter equals any List holding the same
     * elements in the same order.
     */
    @Override
    public boolean equals(Object o) {
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
