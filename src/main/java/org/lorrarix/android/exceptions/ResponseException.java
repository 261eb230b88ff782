package org.lorrarix.android.exceptions;

/**
 * Checked and final: catch it by this exact type, since no subclasses can exist.
 */
public final class ResponseException extends Exception {

    public ResponseException(String message)
    {
        super(message);
    }
}
