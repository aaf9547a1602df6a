/*
 * Holds a value with an optional display label and converts it to and from one string of the form
 * value|label, writing a literal bar as backslash-bar. Equality and hashing use both fields, while
 * ordering uses only the label, or the value when the label is empty.
 */
package com.tordarel.commons.parameter;

import com.tordarel.commons.utils.StringUtils;

import java.util.Comparator;
import java.util.Objects;

/**
 * Class holding a pair of strings: value and optional label for display.
 */
public class LabeledString implements Comparable<LabeledString> {

	private final static Comparator<LabeledString> LABEL_COMPARATOR = Comparator.comparing(LabeledString::getLabelOrValue, StringUtils.DEFAULT_COMPARATOR);

	private static final String SEPARATOR = "|";
	private static final String ESCAPED_SEPARATOR = "\\|";
	/**
	 * Matches only a bar that does not follow a backslash, so escaped bars stay inside their part.
	 */
	private static final String SPLIT_REGEX = "(?<!\\\\)[|]";
	
	private String value;
	private String label;

	public LabeledString(String value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof LabeledString) {
			LabeledString other = (LabeledString) object;
			return Objects.equals(this.label, other.label) && Objects.equals(this.value, other.value);
		} else {
			return false;
		}
	}

	public static LabeledString fromString(String serialized) {
		if (StringUtils.isEmpty(serialized)) {
			return null;
		}
		// The limit of 2 splits at the first unescaped bar only: x\|y|lab gives value x|y and
		// label lab, and a|b|c gives value a and label b|c.
		String[] parts = serialized.split(SPLIT_REGEX, 2);
		String value = deescape(parts[0]);
		// Without an unescaped bar the label stays null.
		String label = parts.length == 1 ? null : deescape(parts[1]);
		return new LabeledString(value, label);
	}

	@Override
	public int compareTo(LabeledString other) {
		return LABEL_COMPARATOR.compare(this, other);
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns label if set, value otherwise.
	 */
	public String getLabelOrValue() {
		// A null value becomes the empty string here, so the comparator receives "" rather than
		// null.
		return StringUtils.isEmpty(label) ? (value == null ? "" : value) : label;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(label, value);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// An empty label is omitted, so it comes back from fromString as null. The value must be
		// non-null, since escape calls replace on it.
		return escape(value) + (StringUtils.isEmpty(label) ? "" : SEPARATOR + escape(label));
	}

	private static String deescape(String value) {
		// Only backslash-bar pairs are changed; other backslashes are kept.
		return value.replace(ESCAPED_SEPARATOR, SEPARATOR);
	}

	private static String escape(String value) {
		return value.replace(SEPARATOR, ESCAPED_SEPARATOR);
	}
}
