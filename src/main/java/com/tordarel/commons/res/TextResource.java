package com.tordarel.commons.res;

import com.tordarel.commons.Resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

public class TextResource extends AbstractResource {
	
	private final Resources resources;
	
	private String defaultValue;
	
	/**
	 * Initializes a newly application translated text reource.
	 * 
	 */
	public TextResource(Resources resources, Resources owner, String key, String defaultValue) {
		super(owner, key);
		this.resources = resources;
        this.defaultValue = defaultValue;
	}
	
	/**
	 * @see com.tordarel.commons.Resource#get(java.util.Locale)
	 */
	public Object get(Locale lang) {
        return toString(lang);
	}

	/**
	 * Converts resource value to translated text
	 * with varibles insertion.
	 * 
	 */
	public String toString(Object... vals) {
        // The cast selects the locale overload, so null is not taken as the single element of
        // vals.
        return toString((Locale)null, vals);
	}

	/**
	 * Converts resource value to translated text
	 * with varibles insertion.
	 * 
	 */
	public String toString(Locale lang, Object... vals) {
        // The text is a MessageFormat pattern, so "{0}" takes the first value and a literal single
        // quote must be doubled.
        // A missing key with a null default gives null.
        String pattern = toString(lang);
        return pattern == null ? null : MessageFormat.format(pattern, vals);
	}

	/**
	 * @see com.tordarel.commons.Resource#toString(java.util.Locale)
	 */
	public String toString(Locale lang) {
		try {
			return (String)owner.get(key, lang);
		} catch (MissingResourceException mre) {
			// A missing key returns the default, which may be null.
			return defaultValue; 
		}
	}

}
