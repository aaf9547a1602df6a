/*
 * Unchecked exception type that carries an optional message or cause, passed straight to
 * RuntimeException.
 */
package com.tordarel.commons;

public class AssertException extends RuntimeException {

    public AssertException() {
        super();
    }

    public AssertException(String msg) {
        super(msg);
    }

    public AssertException(Throwable t) {
        super(t);
    }

}
