/*
 * List wrapper that passes each change on to the wrapped list through AbstractListAdapter and then
 * reports it to the subclass through listChanged(oldIndex, oldValue, newIndex, newValue).
 * Insertions pass -1 and null for the old side, removals pass -1 and null for the new side, and
 * replacements fill both sides; a position that is not known is given as -1. The iterators it
 * hands out are wrapped too, so removals, insertions and replacements made through them also reach
 * listChanged. The notification comes after the wrapped list has changed.
 */
package com.tordarel.commons.bean;

import com.tordarel.commons.collections.AbstractIteratorAdapter;
import com.tordarel.commons.collections.AbstractListAdapter;
import com.tordarel.commons.collections.AbstractListIteratorAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ListPropertySupport<E> extends AbstractListAdapter<E> {
    private static final long serialVersionUID = 1L;

    public ListPropertySupport() {
        this(new ArrayList<E>());
    }

    public ListPropertySupport(List<E> list) {
        super(list);
    }

    @Override
    public void add(int index, E obj) {
        super.add(index, obj);
        listChanged(-1, null, index, obj);
    }

    /**
     * Collator for the default locale, used by addByOrder to compare order keys as
     * locale-sensitive text.
     */
    Collator collator = Collator.getInstance();
    public void addByOrder(E obj) {
        // Elements that carry no order key are simply appended.
        if (!(obj instanceof OrderElement)) {
            add(obj);
            return;
        }
        OrderElement oe = (OrderElement)obj;
        // Inserts before the first OrderElement whose key sorts after the new one; other elements
        // are passed over but still counted in i, so i stays the list position. Example: existing
        // keys "a", "c" and new key "b": "b" against "a" is not below zero, so i becomes 1; "b"
        // against "c" is, so the element goes in at 1. An element with an equal key lands after
        // its match, and if no key sorts after it the element is appended.
        int i = 0;
        Iterator<E> it = iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof OrderElement) {
                OrderElement tempOE = (OrderElement)o;
                if (collator.compare(oe.getOrderKey(), tempOE.getOrderKey()) < 0) {
                    super.add(i, obj);
                    listChanged(-1, null, i, obj);
                    return;
                }
            }
            i++;
        }
        add(obj);
    }

    @Override
    public boolean add(E obj) {
        boolean ret = super.add(obj);
        if (ret) {
            // The appended element is now last, so its index is size - 1.
            listChanged(-1, null, list.size() - 1, obj);
        }
        return ret;
    }

    @Override
    public boolean addAll(Collection<? extends E> col) {
        boolean ret = super.addAll(col);
        if (ret) {
            // The new elements were appended, so the first one sits at size minus the collection's
            // size; the whole collection is passed as the new value.
            listChanged(-1, null, list.size() - col.size(), col);
        }
        return ret;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> col) {
        boolean ret = super.addAll(index, col);
        if (ret) {
            listChanged(-1, null, index, col);
        }
        return ret;
    }

    @Override
    public void clear() {
        // The copy is taken before clearing so the listener receives the removed elements; index 0
        // marks the start of the list.
        List<E> cleared = new ArrayList<E>(list);
        super.clear();
        listChanged(0, cleared, -1, null);
    }

    @Override
    public Iterator<E> iterator() {
        return new CheckedIterator(list.iterator());
    }

    @Override
    public ListIterator<E> listIterator() {
        return new CheckedListIterator(list.listIterator());
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return new CheckedListIterator(list.listIterator(index));
    }

    @Override
    public E remove(int index) {
        E ret = super.remove(index);
        listChanged(index, ret, -1, null);
        return ret;
    }

    @Override
    public boolean remove(Object o) {
        boolean ret = super.remove(o);
        if (ret) {
            // The position of the removed element is not known here, so -1 is passed together with
            // the argument.
            listChanged(-1, o, -1, null);
        }
        return ret;
    }

    @Override
    public boolean removeAll(Collection<?> col) {
        boolean ret = super.removeAll(col);
        if (ret) {
            listChanged(-1, col, -1, null);
        }
        return ret;
    }

    @Override
    public boolean retainAll(Collection<?> col) {
        boolean ret = super.retainAll(col);
        if (ret) {
            // Neither the removed elements nor their positions are tracked, so every argument is
            // -1 or null.
            listChanged(-1, null, -1, null);
        }
        return ret;
    }

    @Override
    public E set(int index, E obj) {
        E ret = super.set(index, obj);
        listChanged(index, ret, index, obj);
        return ret;
    }

    /**
     * Called after each change; an index of -1 means the position is unknown or absent, and a
     * value may be a single element or a whole collection.
     */
    protected abstract void listChanged(int index, Object oldValue, int newIndex, Object newValue);

    private class CheckedIterator extends AbstractIteratorAdapter<E> {
        private int index = 0;
        private E current;

        public CheckedIterator(Iterator<E> it) {
            super(it);
        }

        @Override
        public boolean hasNext() {
            boolean ret = super.hasNext();
            if (!ret) {
                current = null;
            }
            return ret;
        }

        @Override
        public E next() {
            index++;
            current =  super.next();
            return current;
        }

        @Override
        public void remove() {
            // Reports the element last returned by next() as the old value; index counts the
            // calls of next(), so the element stood one before it and the counter steps back.
            super.remove();
            ListPropertySupport.this.listChanged(--index, current, -1, null);
        }
    }

    private class CheckedListIterator extends AbstractListIteratorAdapter<E> {
        private int index = 0;
        private E current;

        public CheckedListIterator(ListIterator<E> it) {
            super(it);
        }

        @Override
        public boolean hasNext() {
            boolean ret = super.hasNext();
            if (!ret) {
                current = null;
            }
            return ret;
        }

        @Override
        public E next() {
            // Read before advancing, so index is the position of the element being returned.
            index = nextIndex();
            current = super.next();
            return current;
        }

        @Override
        public void remove() {
            super.remove();
            ListPropertySupport.this.listChanged(index, current, -1, null);
        }

        @Override
        public void add(E obj) {
            super.add(obj);
            // After add the cursor sits just past the new element, so previousIndex() is its
            // position.
            ListPropertySupport.this.listChanged(-1, null, previousIndex(), obj);
        }

        @Override
        public E previous() {
            // index is the position of the element that next() or previous() returned last.
            index = previousIndex();
            current = super.previous();
            return current;
        }

        @Override
        public void set(E obj) {
            super.set(obj);
            ListPropertySupport.this.listChanged(index, current, index, obj);
            // Keeps current in step so a later set or remove reports the element now stored.
            current = obj;
        }
    }
}
