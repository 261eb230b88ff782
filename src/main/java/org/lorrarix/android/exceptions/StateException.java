package org.lorrarix.android.exceptions;

/**
 * Checked exception. It is final, so catching it never also catches subtypes.
 */
public final class StateException extends Exception {

    public StateException(String message) {
        super(message);
    }
}
