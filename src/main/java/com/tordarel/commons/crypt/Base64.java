package com.tordarel.commons.crypt;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bytes, handed on to {@link java.util.Base64}.
 */
public class Base64 {

	private static final byte[] LINE_SEPARATOR = { '\n' };

	/**
	 * Encodes with MIME lines of 76 characters.
	 */
	public static String encodeBytes(byte[] source) {
		return encodeBytes(source, true);
	}

	public static String encodeBytes(byte[] source, boolean breakLines) {
		java.util.Base64.Encoder encoder = breakLines ? java.util.Base64.getMimeEncoder(76, LINE_SEPARATOR) : java.util.Base64.getEncoder();
		return new String(encoder.encode(source), StandardCharsets.US_ASCII);
	}

	/**
	 * Decodes text with or without line breaks.
	 * 
	 * @return the bytes, or null when the text is not Base64
	 */
	public static byte[] decode(String s) {
		try {
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
