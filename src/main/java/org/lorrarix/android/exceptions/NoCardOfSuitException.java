/*
 * A checked exception whose only state is the message handed to Exception.
 */
package org.lorrarix.android.exceptions;

/**
 * Thrown when a player holds no card of the asked suit.
 */
public final class NoCardOfSuitException extends Exception {
    public  NoCardOfSuitException(String message)
    {
        super(message);
    }

}
