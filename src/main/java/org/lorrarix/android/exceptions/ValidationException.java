package org.lorrarix.android.exceptions;

/**
 * Checked and final, so every throwing method must list it in throws.
 */
public final class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
