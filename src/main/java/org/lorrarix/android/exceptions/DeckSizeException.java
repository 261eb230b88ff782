/*
 * A checked exception holding just the message passed to its constructor.
 */
package org.lorrarix.android.exceptions;

/**
 * Thrown when the deck to be dealt does not hold all 52 cards.
 */
public final class DeckSizeException extends Exception {

    public DeckSizeException(String message) {
        super(message);
    }
}
