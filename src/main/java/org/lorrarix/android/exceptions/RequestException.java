package org.lorrarix.android.exceptions;

/**
 * Checked exception, so callers must catch or declare it. Final, so it cannot be subclassed.
 */
public final class RequestException extends Exception {

    public RequestException(String message)
    {
        super(message);
    }
}
