/*
 * Joins manager and name with a slash, e.g. "vault" and "db" give "vault/db".
 */
package com.tordarel.commons.secret;

public class SecretUtils {

	
	public static String createSecretKey(String secretManager, String secretName) {
		return secretManager + '/' + secretName;
	}
}
