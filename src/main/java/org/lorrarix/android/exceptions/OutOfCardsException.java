/*
 * A checked exception that only passes its message up to Exception.
 */
package org.lorrarix.android.exceptions;

/**
 * Thrown when a player who is to throw holds no cards.
 */
public final class OutOfCardsException extends Exception {

    public OutOfCardsException(String message) {
        super(message);
    }
}
