package org.lorrarix.android.exceptions;

/**
 * Checked exception. Only a message is stored, because no constructor here takes a cause.
 */
public final class ParseFailureException extends Exception {
    public  ParseFailureException(String message)
    {
        super(message);
    }

}
