package com.tordarel.commons.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes {
	
	/**
	 * Returns bytes 0, 2, …, 30 of SHA-256, i.e. 16 bytes, Base64-encoded. value must be non-null;
	 * non-ASCII characters are replaced before hashing.
	 */
	public static String hash128(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] d = digest.digest(value.getBytes("US-ASCII"));
			// keep only half of the digest
			
			byte[] d2 = new byte[d.length / 2];
			for (int i = 0; i < d2.length; i++) {
				// select every other byte
				d2[i] = d[i << 1];
			}
			
			return Base64.encodeBytes(d2);
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) { // should not happen
			throw new RuntimeException(e);
		}
	}
		
}
