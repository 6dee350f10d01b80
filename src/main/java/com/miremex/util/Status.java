/*
 * An immutable pair of a Severity and a message, both final and set only in the constructor;
 * either may be null.
 */
package com.miremex.util;

/**
 * A severity with its message.
 */
public class Status {
    private final Severity severity;
    private final String message;

    public Status(Severity severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
