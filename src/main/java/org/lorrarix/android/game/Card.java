/*
 * Models a playing card as public, mutable fields. Rank and suit are set at construction. The
 * owner starts null and is set by whoever deals or moves the card. The image name is built once
 * from rank and suit. rankName and getName turn these into display text.
 */
package org.lorrarix.android.game;

/**
 * One of the 52 cards. Ranks run 2 to 14, the ace being 14.
 */
public final class Card {

	/**
	 * Singular names: the log adds the "s". sortCards groups a hand in this order.
	 */
	public enum Suit {
		Club, Diamond, Heart, Spade,
	};

	public int rank;
	public Suit suit;
	public Player owner = null;
	public String code;
	/**
	 * Drawable name, e.g. "heart10" or "spade14".
	 */
	public String imageName;

	public Card(int rank, Suit suit) {
		this.rank = rank;
		this.suit = suit;
		// Built only here, so changing rank or suit later leaves the image name stale; for
		// example, rank 12 of Spade gives "spade12".
		this.imageName = suit.name().toLowerCase() + rank;
	}

	public final String rankName() {
		switch (rank) {
		case 11:
			return "Jack";
		case 12:
			return "Queen";
		case 13:
			return "King";
		case 14:
			return "Ace";
		}
		// Ranks 2 to 10 fall through to their digits, so 10 gives "10".
		return Integer.toString(rank);
	}

	/**
	 * e.g. "Ace of Spades"; Game.findCard finds the card again by it.
	 */
	public final String getName() {
		return rankName() + " of " + suit + "s";
	}
}
