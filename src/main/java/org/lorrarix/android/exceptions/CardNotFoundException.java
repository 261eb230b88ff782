/*
 * A checked exception that carries only a caller-given message, so every caller must catch or
 * declare it.
 */
package org.lorrarix.android.exceptions;

/**
 * Thrown when a card to be thrown is not in the player's hand.
 */
public final class CardNotFoundException extends Exception {

    public CardNotFoundException(String message)
    {
        super(message);
    }
}
