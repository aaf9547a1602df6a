package com.tordarel.commons.res;

import com.tordarel.commons.Assert;
import com.tordarel.commons.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Stream resource.<br>
 * Resource data may be <code>byte[]</code>, <code>InputStream</code> or a <code>String</code> naming a class-path resource.
 */
public class StreamResource extends AbstractResource {

	private static final byte[] EMPTY_ARRAY = new byte[] {};
	private static final int INIT_BUFF_SIZE = 512;
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Default value is of type {@link String} or {@link byte}<code>[]</code>.
	 */
	private Object defaultValue;

	/**
	 * Constructs new Stream-resource.
	 * 
	 * @param owner
	 *          owner Resource bundle
	 * @param key
	 *          resource key
	 * @param defaultValue
	 *          default value. Value is of type {@link String} or {@link byte}
	 *          <code>[]</code>.
	 */
	public StreamResource(Resources owner, String key, String defaultValue) {
		super(owner, key);
		this.defaultValue = defaultValue;
	}

	/**
	 * Constructs new Stream-resource.
	 * 
	 * @param owner
	 *          owner Resource bundle
	 * @param key
	 *          resource key
	 * @param defaultValue
	 *          default value. Value is of type {@link String} or {@link byte}
	 *          <code>[]</code>.
	 */
	public StreamResource(Resources owner, String key, byte[] defaultValue) {
		super(owner, key);
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the resource as a stream.
	 */
	@Override
	public Object get(Locale locale) {
		return toStream(locale);
	}

	/**
	 * Returns byte array.
	 * 
	 * @return Byte array.
	 */
	public byte[] toArray() {
		// Uses the owner's locale, while toStream() passes null.
		return toArray(owner.getLocale());
	}

	/**
	 * Returns byte array.
	 * 
	 * @param locale
	 *          resource localization context.
	 * @return Byte array.
	 */
	public byte[] toArray(Locale locale) {
		// Reads into doubling buffers of 512, 1024, 2048 bytes and so on. Each buffer that a read
		// fills is kept, and the final partial read is appended. Example: if the first read fills
		// 512 and the next returns 488 into the 1024-byte buffer, the result is 1000 bytes. An
		// IOException, or a stream that is not found, yields an empty array. Each read fills its
		// buffer unless the stream ends, and the stream is closed afterwards.
		try (InputStream in = toStream(locale)) {
			if (in == null) {
				return EMPTY_ARRAY;
			}
			int len = INIT_BUFF_SIZE; // initial len
			byte[] buff = new byte[len];
			int size = 0;

			int read;
			read = in.readNBytes(buff, 0, len);
			// A first read that does not fill 512 bytes is returned directly, trimmed to its
			// length. End of stream gives zero length.
			if (read < len) {
				// this is short byte array
				var ret = new byte[read];
				System.arraycopy(buff, 0, ret, 0, read);
				return ret;
			}

			LinkedList<byte[]> list = new LinkedList<byte[]>();
			do {
				list.add(buff);
				size += len;
				// len is doubled before the read, so the loop condition compares against the new
				// buffer size.
				buff = new byte[len *= 2];
				read = in.readNBytes(buff, 0, len);
			} while (read >= len);

			// The bytes of the kept buffers are already counted in size; only the final read is
			// added.
			size += read; // last read
			var ret = new byte[size];

			int off = 0;
			while (list.size() > 0) {
				byte[] b = list.removeFirst();
				System.arraycopy(b, 0, ret, off, b.length);
				off += b.length;
			}
			System.arraycopy(buff, 0, ret, off, read);

			return ret;
		} catch (IOException ioe) {
			return EMPTY_ARRAY;
		}
	}

	/**
	 * Returns internal {@link InputStream}.
	 * 
	 * @return Internal stream.
	 */
	public InputStream toStream() {
		return toStream(null);
	}

	/**
	 * Returns internal {@link InputStream}.
	 * 
	 * @param locale
	 *          localization context.
	 * @return Internal stream.
	 */
	public InputStream toStream(Locale locale) {
		// The value type decides the stream. An InputStream is returned as is. A byte[] is wrapped
		// in a new stream on each call. A String is a classpath path resolved against this class
		// and yields null when not found. Any other type throws with its class name.
		Object val = null;
		try {
			val = owner.get(key, locale);
		} catch (MissingResourceException mre) {
			// Only a missing key falls back to the default; a value that is present but null
			// returns null.
			val = defaultValue;
		}
		if (val == null) {
			return null;
		} else if (val instanceof InputStream) {
			return (InputStream) val;
		} else if (val instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) val);
		} else if (val instanceof String) {
			return getClass().getResourceAsStream((String) val);
		} else {
			throw new ClassCastException(val.getClass().getName());
		}
	}

	public Reader toReader() {
		return toReader(null, DEFAULT_ENCODING);
	}

	public Reader toReader(Locale locale) {
		return toReader(locale, DEFAULT_ENCODING);
	}

	public Reader toReader(Locale locale, String encoding) {
		try {
			return new InputStreamReader(toStream(locale), encoding);
		} catch (UnsupportedEncodingException uee) {
			// An unknown encoding is reported through Assert.fail. If that returns, null is
			// returned.
			Assert.fail(uee);
			return null;
		}
	}

	@Override
	public String toString(Locale locale) {
		return toString(locale, DEFAULT_ENCODING);
	}

	public String toString(Locale locale, String encoding) {
		try {
			return new String(toArray(locale), encoding);
		} catch (UnsupportedEncodingException uee) {
			Assert.fail(uee);
			return null;
		}
	}
}
