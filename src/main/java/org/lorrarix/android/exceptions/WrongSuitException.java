/*
 * A checked exception carrying only a message, which callers must catch or declare.
 */
package org.lorrarix.android.exceptions;

/**
 * Thrown when an unforced card does not follow the pile's suit.
 */
public final class WrongSuitException extends Exception {

    public WrongSuitException(String message)
    {
        super(message);
    }
}
