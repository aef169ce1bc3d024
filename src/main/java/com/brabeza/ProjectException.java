/*
 * Wraps a checked exception, keeping it as the cause with either its own message or a given one.
 */
package com.brabeza;

/**
 * Raised when a project file can't be opened, read, merged or written.
 */
public class ProjectException extends Exception {
    public ProjectException(final Exception cause) {
        super(cause.getMessage(), cause);
    }

    public ProjectException(final Exception cause, final String message) {
        super(message, cause);
    }
}
