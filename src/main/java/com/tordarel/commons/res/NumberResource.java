package com.tordarel.commons.res;

import com.tordarel.commons.Resources;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A number resource. Retrieves the resource from bundle and converts it to a number. Number is: long or double if {@link #toNumber()} is used or int, long, float or double if
 * other accessors are used.
 * 
 */
public class NumberResource extends AbstractResource {

	private static final String NaN_STRING = Double.toString(Double.NaN);
	
	private Number defaultValue;

	/**
	 * Creates a number resource with string resource identification key.
	 * 
	 * @param owner
	 *          owner resource bundle
	 * @param key
	 *          resource key (lookup table key)
	 * @param defaultValue
	 *          default value returned if resource cannot be converted into
	 *          {@link Number}.
	 */
	public NumberResource(Resources owner, String key, Number defaultValue) {
		super(owner, key);
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the resource value as a number.
	 */
	@Override
	public Object get(Locale locale) {
		return toNumber(locale);
	}

	public int toInt() {
		return toInt(null);
	}

	public int toInt(Locale locale) {
		return toNumber(locale).intValue();
	}

	public long toLong() {
		return toLong(null);
	}

	public long toLong(Locale locale) {
		return toNumber(locale).longValue();
	}

	public float toFloat() {
		return toFloat(null);
	}

	public float toFloat(Locale locale) {
		return toNumber(locale).floatValue();
	}

	public double toDouble() {
		return toDouble(null);
	}

	public double toDouble(Locale locale) {
		return toNumber(locale).doubleValue();
	}

	/**
	 * Returns the underlying resource retyped to
	 * <ul>
	 * <li>Long (if conversion succeded)</li>
	 * <li>Double (if conversion to Long failed)</li>
	 * <li>default value set in constructor (if both conversions failed).</li>
	 * </ul>
	 * 
	 * @return the underlying resource value.
	 */
	public Number toNumber() {
		return toNumber(null);
	}

	public Number toNumber(Locale locale) {
		String str = null;
		try {
			// A non-String resource value causes a ClassCastException, which is not caught here.
			str = (String) owner.get(key, locale);
		} catch (MissingResourceException mre) {
		}
		// A missing key, a null value or an empty string yields the default, which may itself be
		// null. The int, long, float and double accessors then throw.
		if (str == null || str.length() == 0) {
			return defaultValue;
		}
		try {
			// Long is tried first so that integral text stays exact. "1.5" and "1e3" fail as Long
			// and become Double 1.5 and 1000.0. Text that neither parses, e.g. "abc", yields the
			// default.
			return new Long(str);
		} catch (NumberFormatException nfe1) {
			try {
				return new Double(str);
			} catch (NumberFormatException nfe2) {
				return defaultValue;
			}
		}
	}

	@Override
	public String toString(Locale locale) {
		try {
			// Returns the raw string unparsed. Only a missing key falls back to the default's
			// text, or to "NaN" when there is no default.
			return (String) owner.get(key, locale);
		} catch (MissingResourceException mre) {
			return (defaultValue != null) ? defaultValue.toString() : NaN_STRING;
		}
	}
}
