/*
 * Converts Serializable objects to and from byte arrays with Java object streams, turning any
 * failure into a logged RuntimeException. toObject can resolve classes through a given class
 * loader.
 */
package com.tordarel.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serialization utility methods.
 * 
 */
public class SerializationUtils {

	private static Log log = LogFactory.getLog(SerializationUtils.class);

	/**
	 * Deserializes object represented as byte array.
	 * 
	 * @param payLoadBytes
	 * @return
	 */
	public static Serializable toObject(final byte[] payLoadBytes) {
		return toObject(payLoadBytes, null);
	}

	/**
	 * Deserializes object represented as byte array using given class loader.
	 * 
	 * @param payLoadBytes
	 * @return
	 */
	public static Serializable toObject(final byte[] payLoadBytes, final ClassLoader cl) {
		ByteArrayInputStream byteStream = null;
		ObjectInputStream objectStream = null;
		Serializable result = null;
		try {
			byteStream = new ByteArrayInputStream(payLoadBytes);
			if (cl != null) {
				// Each class is first looked up in the given loader without running its static
				// initializers; only when that loader lacks it does the stream's default
				// resolution run.
				objectStream = new ObjectInputStream(byteStream) {
					@Override
					protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						try {
							String name = desc.getName();
							return Class.forName(name, false, cl);
						} catch (ClassNotFoundException cnfe) {
							return super.resolveClass(desc);
						}
					}
				};
			} else {
				objectStream = new ObjectInputStream(byteStream);
			}
			result = (Serializable) objectStream.readObject();
		} catch (final Exception e) {
			// Any exception, including from a null, truncated or malformed array or an unresolved
			// class, is logged and rethrown unchecked with the cause attached.
			log.error("Could not de-serialize object", e);
			throw new RuntimeException("Could not de-serialize object", e);
		} finally {
			if (objectStream != null) {
				try {
					// Failures while closing are swallowed, so they cannot replace the result or
					// the original exception.
					objectStream.close();
				} catch (IOException e) {
				}
			}
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Serializes object to byte array.
	 * 
	 * @param serializableObject
	 * @return byte array representation of the serializable object.
	 */
	public static byte[] toByteArray(final Serializable serializableObject) {
		final ByteArrayOutputStream sink = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(sink);
			out.writeObject(serializableObject);
		} catch (IOException e) {
			log.error("Could not serialize object: " + serializableObject, e);
			throw new RuntimeException("Could not serialize object: " + serializableObject, e);
		} finally {
			// Closing the object stream flushes its buffered bytes into the sink; this happens in
			// finally before toByteArray, so the returned array is complete.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			try {
				sink.close();
			} catch (IOException e) {
			}
		}
		return sink.toByteArray();
	}
}
