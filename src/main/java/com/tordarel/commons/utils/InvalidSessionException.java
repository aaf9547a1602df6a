package com.tordarel.commons.utils;

public class InvalidSessionException extends RuntimeException {
	private static final long serialVersionUID = -5001864800920816230L;
	private final boolean samlDomain;
	
	public InvalidSessionException(boolean samlDomain) {
		this.samlDomain = samlDomain;
	}
	
	/**
	 * Returns true if, and only if, the session has been established using SAML.
	 * @return 
	 */
	public boolean isSamlDomain() {
		return samlDomain;
	}

}
