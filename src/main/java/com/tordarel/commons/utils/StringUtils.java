package com.tordarel.commons.utils;

import com.tordarel.commons.Comparators;

import java.util.Comparator;

/**
 * String helper methods.
 */
public class StringUtils {

	/**
	 * Case-insensitive order with nulls first.
	 */
	public static final Comparator<String> DEFAULT_COMPARATOR = Comparators::caseInsensitiveCompare;

	/**
	 * True for null or "". A string of spaces is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
