package com.tordarel.commons.crypt;

/**
 * Checked, so callers of DigestAuthorizer.verifyToken must handle an expired token.
 */
public class InvalidTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidTokenException(String message) {
		super(message);
	}
}
