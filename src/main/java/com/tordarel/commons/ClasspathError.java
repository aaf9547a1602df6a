/*
 * Holds one problem found with a classpath entry: its severity, the entry text and a message, all
 * set once in the constructor and only read afterwards.
 */
package com.tordarel.commons;

public class ClasspathError {

    public enum Severity {
        ERROR,
        WARNING
    }

    private Severity severity;

    private String classpathEntry;

    private String errorMessage;

    public ClasspathError(Severity severity, String classpathEntry, String errorMessage) {
        this.severity = severity;
        this.classpathEntry = classpathEntry;
        this.errorMessage = errorMessage;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getClasspathEntry() {
        return classpathEntry;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Only the message becomes the text; severity and entry are left out.
        return getErrorMessage();
    }
}
