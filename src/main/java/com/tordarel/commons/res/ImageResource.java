package com.tordarel.commons.res;

import com.tordarel.commons.Resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Image bytes come through StreamResource, so the default may be either a classpath resource name
 * or raw bytes.
 */
public class ImageResource extends StreamResource {
	
	private final Resources resources;
	
	/**
	 * Initializes a newly application image reource.
	 * 
	 */
	public ImageResource(Resources resources, Resources owner, String key, String defaultValue) {
		super(owner, key, defaultValue);
		this.resources = resources;
	}
	
	/**
	 * Initializes a newly application image reource.
	 * 
	 */
	public ImageResource(Resources resources, Resources owner, String key, byte[] defaultValue) {
		super(owner, key, defaultValue);
		this.resources = resources;
	}
	
	/**
	 * @see com.tordarel.commons.Resource#get(java.util.Locale)
	 */
	public Object get(Locale lang) {
        return toImage(lang);
	}

	/**
	 * Converts resource value to the image.
	 * 
	 */
	public Image toImage(Locale lang) {
		// The whole stream is read into memory first. On an IOException the toolkit gets an empty
		// array.
		return Toolkit.getDefaultToolkit().createImage(super.toArray(lang));
	}

	/**
	 * Converts resource value to the icon.
	 * 
	 */
	public Icon toIcon(Locale lang) {
		return new ImageIcon(toImage(lang));
	}

	/**
	 * @see com.tordarel.commons.Resource#toString(java.util.Locale)
	 */
	public String toString(Locale lang) {
        // Returns the key instead of decoding the image bytes as text.
        return key;
	}

}
