/*
 * Static guard methods that each throw AssertException when their check fails, carrying the
 * caller's message, a built message or a cause; the private constructor keeps the class from being
 * instantiated.
 */
package com.tordarel.commons;

import com.tordarel.commons.utils.ObjectUtils;

/**
 * Assertions helper class.
 * 
 */
public final class Assert {
    private Assert() {}

    public static void isTrue(boolean cond, String msg) {
        if (!cond) throw new AssertException(msg);
    }

    public static void isFalse(boolean cond, String msg) {
        if (cond) throw new AssertException(msg);
    }

    public static void isNull(Object o, String msg) {
        if (o != null) throw new AssertException(msg);
    }

    public static void notNull(Object o, String msg) {
        if (o == null) throw new AssertException(msg);
    }

    public static void fail() {
        throw new AssertException();
    }

    public static void fail(String msg) {
        throw new AssertException(msg);
    }

    public static void fail(Throwable t) {
        throw new AssertException(t);
    }

    public static void instanceOf(Object o, Class<?> cls) {
        // A null object passes; otherwise its runtime class must be cls or a subtype of it, and
        // the message names both classes.
        if (o != null && !cls.isAssignableFrom(o.getClass())) throw new AssertException(o.getClass().getName() + " not <: " + cls.getName());
    }

    public static void equals(Object o1, Object o2) {
        // Equality is decided by ObjectUtils.equals; string concatenation prints a null side as
        // "null".
        if (!ObjectUtils.equals(o1, o2)) throw new AssertException(o1 + " is not equal to " + o2);
    }
}
