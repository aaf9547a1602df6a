/*
 * Checked exception that DBLocker throws when acquiring, reading or releasing a lock, or closing
 * its connection, fails.
 */
package com.tordarel.commons.dblocker;

public class DBLockException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public DBLockException(String message) {
		super(message);
	}

	public DBLockException(Throwable cause) {
		super(cause);
	}

	public DBLockException(String message, Throwable cause) {
		super(message, cause);
	}

}
