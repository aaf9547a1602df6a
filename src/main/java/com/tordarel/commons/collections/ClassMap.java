/*
 * HashMap keyed by class whose get falls back along the superclass chain, so a value stored for a
 * class also answers for its subclasses.
 */
package com.tordarel.commons.collections;

import java.util.HashMap;

public class ClassMap<V> extends HashMap<Class<?>, V> {

    private static final long serialVersionUID = 1L;

    @Override
	@SuppressWarnings("unchecked") // Map interface defines Object as parameter!
    public V get(Object key) {
        if (!(key instanceof Class)) {
            return null;
        }
        Class<?> keyClass = (Class<?>) key;
        return getInternal(keyClass);
    }

    private V getInternal(Class<?> c) {
        V value = super.get(c);
        // Interfaces are never searched, and the recursion stops at Object or at an interface,
        // whose superclass is null.
        if (value == null && c.getSuperclass() != null) {
            value = getInternal(c.getSuperclass());
        }
        return value;
    }

}
