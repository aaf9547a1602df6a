package com.tordarel.commons.utils;

/**
 * Object helper methods.
 */
public class ObjectUtils {

	/**
	 * Null-safe equality: two nulls are equal, a null never equals a non-null object.
	 */
	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
