/*
 * Holds a secret manager and a secret name with no setters. Equality and hash both cover the two
 * fields and tolerate nulls, so instances work as map keys.
 */
package com.tordarel.commons.secret;

import java.util.Objects;

public class SecretKey {
	private String secretManager;
	private String secretName;
	
	public SecretKey(String secretManager, String secretName) {
		this.secretManager = secretManager;
		this.secretName = secretName;
	}
	
	public String getSecretManager() {
		return secretManager;
	}
	
	public String getSecretName() {
		return secretName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(secretManager, secretName);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		
		if(o == null) {
			return false;
		}
		
		// Requires the exact same class, so a subclass instance is unequal here even when both
		// fields match.
		if(getClass() != o.getClass()) {
			return false;
		}
		
		SecretKey key = (SecretKey) o;
		return Objects.equals(secretManager, key.secretManager) && Objects.equals(secretName, key.secretName);
	}
}
