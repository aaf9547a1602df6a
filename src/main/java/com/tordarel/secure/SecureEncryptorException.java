/*
 * Unchecked exception that the encryption helpers and the command-line tool raise for setup,
 * provider, file and encryption failures.
 */
package com.tordarel.secure;

public class SecureEncryptorException extends RuntimeException {

	private static final long serialVersionUID = -1203240381948955951L;
	
	public SecureEncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecureEncryptorException(String message) {
		super(message);
	}

	public SecureEncryptorException(Throwable cause) {
		super(cause);
	}
	
}
