package com.tordarel.commons;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Utility classes and methods for comparators, orderings, ordinals, etc.
 * 
 */
public class Comparators {

    /**
     * Compares object based on supplied comparators that are tried in order.
     * 
     * @param comparatorArg
     * @return chained comparator
     */
    public static <T> Comparator<T> chained(Comparator<T>... comparatorArg) {
        // A null array fails here, up front. A null element fails only later, inside compare. An
        // empty array gives a comparator that finds every pair equal.
        if(comparatorArg == null)
            throw new NullPointerException("comparators are null");
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // The first comparator that returns non-zero decides. Array order is therefore
                // priority order.
                for(Comparator<T> comparator : comparatorArg) {
                    int diff = comparator.compare(o1, o2);
                    if(diff != 0)
                        return diff;
                }
                return 0;
            }
        };
    }
    
    public static <T> Comparator<T> reverse(Comparator<T> comparator) {
        if(comparator == null)
            throw new NullPointerException("comparator is null");
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // The arguments are swapped rather than the result negated. Negating
                // Integer.MIN_VALUE would leave it unchanged.
                return comparator.compare(o2, o1);
            }
        };
    }
    
    /**
     * Creates a null-safe comparator for elements that implement {@link Comparable}.
     * 
     * @return comparator
     */
    public static <T extends Comparable<? super T>> Comparator<T> create() {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return nullSafeCompare(o1, o2);
            }
        };
    }
    
    /**
     * {@link Serializable} version of {@link Comparator} which can be used directly as an object variable in
     * {@link Serializable} objects.
     */
    public static interface SerializableComparator<T> extends Serializable, Comparator<T> {
    }
    
    /**
     * Compares objects implementing {@link Comparable} with <code>null</code> values smaller than non-<code>null</code> object.
     * 
     * @param v1 first object to compare
     * @param v2 second object to compare
     * @return comparison result
     */
    public static <T extends Comparable<? super T>> int nullSafeCompare(T v1, T v2) {
        return nullSafeCompare(v1, v2, false);
    }
    
    /**
     * Compares objects implementing {@link Comparable} with <code>null</code> values smaller than or greater than
     * non-<code>null</code> object.
     * 
     * @param v1 first object to compare
     * @param v2 second object to compare
     * @param nullMax value to specify if <code>null</code> should be treated as the largest or lowest possible value
     * @return comparison result
     */
    public static <T extends Comparable<? super T>> int nullSafeCompare(T v1, T v2, boolean nullMax) {
        // With nullMax false, (null, "a") gives -1. With nullMax true it gives 1. Two nulls always
        // give 0.
        if (v1 == null) return (v2 == null) ? 0 : nullMax ? 1 : -1;
        else return (v2 == null) ? nullMax ? -1 : 1 : v1.compareTo(v2);
    }
    
    /**
     * Performs a case-insensitive comparison of the two given Strings with <code>null</code> values smaller
     * than non-<code>null</code> object.
     * 
     * @param s1 The first Java string to compare
     * @param s2 The second Java string to compare
     * @return comparison result
     */
    public static int caseInsensitiveCompare(String s1, String s2) {
        // Nulls sort first; otherwise "a" and "A" compare as 0.
        if (s1 == null) return (s2 == null) ? 0 : -1;
        else return (s2 == null) ? 1 : String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }

}
