/*
 * Splits a serialized list into items on a delimiter character, treating double-quoted sections as
 * part of one item, and turns each raw item into a value through a supplied function. Both public
 * parsers share parseItems and differ only in that function: one keeps the raw strings, the other
 * builds LabeledString pairs, which may yield null items.
 */
package com.tordarel.commons.parameter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Utils for parsing serialized enumeration parameter values.
 */
public class EnumerationParameterUtils {
	
	public static final char DEFAULT_DELIMITER = ',';
	
	public static final String ALLOW_CUSTOM_VALUES_PARAM = "allowCustomValues";
	public static final String VALUES_PARAM = "values";
	
	private EnumerationParameterUtils() {}

	/**
	 * Parses a list of {@link LabeledString} values separated by the given character.
	 * @param itemDelimiter separator character (null for default comma separator)
	 * @throws ParseException
	 */
	public static List<LabeledString> parseLabeledItems(String serialized, Character itemDelimiter, boolean skipNullValues) throws ParseException {
		return parseItems(serialized, itemDelimiter, LabeledString::fromString, skipNullValues);
	}
	
	public static List<String> parseStringItems(String serialized, Character itemDelimiter, boolean skipNullValues) throws ParseException {
		return parseItems(serialized, itemDelimiter, Function.identity(), skipNullValues);
	}
	
	private static <T> List<T> parseItems(String serialized, Character itemDelimiter, Function<String, T> readItem, boolean skipNullValues) throws ParseException {
		List<T> result = new ArrayList<>();
		// A null delimiter falls back to a comma.
		char delimiter = itemDelimiter == null ? DEFAULT_DELIMITER : itemDelimiter;
		
		StringBuilder sb = new StringBuilder();
		boolean inQuotedString = false;
		// Example with the comma delimiter: a,"b,c",d gives a, then b,c, then d, because the comma
		// inside quotes is kept as text.
		for (int i = 0; i < serialized.length(); i++) {
			char c = serialized.charAt(i);
			if (c == delimiter && !inQuotedString) {
				T item = readItem.apply(sb.toString());
				if (item != null || !skipNullValues) {
					result.add(item);
				}
				sb.setLength(0);
			} else if (c == '\\' && inQuotedString) {
				// A backslash as the last character inside quotes has nothing to escape, so
				// parsing fails with the backslash's offset.
				if (i + 1 == serialized.length()) {
					throw new ParseException(serialized, i);
				}
				// Inside quotes a backslash adds the next character literally, so "x\"y" gives
				// x"y. Outside quotes a backslash is ordinary text.
				sb.append(serialized.charAt(i + 1));
				i++;
			} else if (c == '"') {
				// Quote characters are never added to the item; each one only toggles quoting.
				inQuotedString = !inQuotedString; //FIXME nested strings?
			} else {
				sb.append(c);
			}
		}
		
		// The last item is flushed here even when empty, so a trailing delimiter such as a, gives
		// a and an empty string. An empty input still yields one item, and an unclosed quote just
		// ends the last item.
		T item = readItem.apply(sb.toString());
		if (item != null || !skipNullValues) {
			result.add(item);
		}
		
		return result;
	}
	
}
